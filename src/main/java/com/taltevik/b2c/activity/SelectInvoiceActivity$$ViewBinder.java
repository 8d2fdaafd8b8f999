/*
 * Connects SelectInvoiceActivity to its layout. bind creates a SelectInvoiceUnbinder, whose
 * constructor looks up each required view by id in source through the Finder and stores it in the
 * activity's package-visible fields. Seven of those views also get a debounced click listener that
 * forwards to target.onClick. The same seven views are kept in private fields so that unbind can
 * later detach their listeners. unbind then clears every activity field and may be called only
 * once per binding.
 */
package com.taltevik.b2c.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.google.android.flexbox.FlexboxLayout;
import com.taltevik.b2c.R;

public class SelectInvoiceActivity$$ViewBinder<T extends SelectInvoiceActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // Each call builds a new unbinder, so every binding has its own view references and its own
    // cleared state.
    return new SelectInvoiceActivity$$ViewBinder.SelectInvoiceUnbinder<>(target, finder, source);
  }

  /**
   * Owns one binding between a single activity instance and its views, from construction until
   * unbind.
   */
  protected static class SelectInvoiceUnbinder<T extends SelectInvoiceActivity> implements Unbinder {
    /**
     * Set to null at the end of unbind; a null value means the bindings were already released and
     * blocks a second unbind.
     */
    protected T target;

    /**
     * This field and the six below hold only the views that received click listeners, so unbind
     * can remove those listeners.
     */
    private View normalInvoiceView;

    private View electroInvoiceView;

    private View normalPersonalInvoiceView;

    private View normalCompanyInvoiceView;

    private View electroPersonalInvoiceView;

    private View electroCompanyInvoiceView;

    private View saveInvoiceView;

    protected SelectInvoiceUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // findRequiredView fails when the layout lacks this id. The description string names the
      // field and method in that failure message.
      view = finder.findRequiredView(source, R.id.tvNormalInvoice, "field 'tvNormalInvoice' and method 'onClick'");
      // castView converts the found view to the field's declared type, which is TextView for
      // tvNormalInvoice.
      target.tvNormalInvoice = finder.castView(view, R.id.tvNormalInvoice, "field 'tvNormalInvoice'");
      // The plain View reference is stored here because unbind works through this field, not
      // through the activity's field.
      normalInvoiceView = view;
      // DebouncingOnClickListener drops rapid repeat clicks. It passes only the accepted click to
      // doClick, which then calls the activity's single onClick handler.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
      // The same find, cast, store and listen steps repeat for each clickable view; only the id
      // and field change.
      view = finder.findRequiredView(source, R.id.tvElectroInvoice, "field 'tvElectroInvoice' and method 'onClick'");
      target.tvElectroInvoice = finder.castView(view, R.id.tvElectroInvoice, "field 'tvElectroInvoice'");
      electroInvoiceView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
      // Views without a click handler are found and cast in a single call and keep no private
      // reference.
      target.tvInvoiceTypeNotice = finder.findRequiredViewAsType(source, R.id.tvInvoiceTypeNotice, "field 'tvInvoiceTypeNotice'", TextView.class);
      // The section containers are bound as plain View, so no cast type is given.
      target.sectionCommonInvoice = finder.findRequiredView(source, R.id.sectionCommonInvoice, "field 'sectionCommonInvoice'");
      target.llNormalTop = finder.findRequiredViewAsType(source, R.id.llNormalTop, "field 'llNormalTop'", LinearLayout.class);
      // Both title buttons of the normal group are wired to the shared onClick, which tells them
      // apart by view id.
      view = finder.findRequiredView(source, R.id.tvNormalPersonalInvoice, "field 'tvNormalPersonalInvoice' and method 'onClick'");
      target.tvNormalPersonalInvoice = finder.castView(view, R.id.tvNormalPersonalInvoice, "field 'tvNormalPersonalInvoice'");
      normalPersonalInvoiceView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
      view = finder.findRequiredView(source, R.id.tvNormalCompanyInvoice, "field 'tvNormalCompanyInvoice' and method 'onClick'");
      target.tvNormalCompanyInvoice = finder.castView(view, R.id.tvNormalCompanyInvoice, "field 'tvNormalCompanyInvoice'");
      normalCompanyInvoiceView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
      target.llNormalInfo = finder.findRequiredViewAsType(source, R.id.llNormalInfo, "field 'llNormalInfo'", LinearLayout.class);
      target.editNormalCompany = finder.findRequiredViewAsType(source, R.id.editNormalCompany, "field 'editNormalCompany'", EditText.class);
      target.editNormalInvoiceCode = finder.findRequiredViewAsType(source, R.id.editNormalInvoiceCode, "field 'editNormalInvoiceCode'", EditText.class);
      target.llNormalInvoiceContent = finder.findRequiredViewAsType(source, R.id.llNormalInvoiceContent, "field 'llNormalInvoiceContent'", FlexboxLayout.class);
      target.tvNormalInvoiceContentNotice = finder.findRequiredViewAsType(source, R.id.tvNormalInvoiceContentNotice, "field 'tvNormalInvoiceContentNotice'", TextView.class);
      target.tvNormalInvoiceContentMessage = finder.findRequiredViewAsType(source, R.id.tvNormalInvoiceContentMessage, "field 'tvNormalInvoiceContentMessage'", TextView.class);
      // The electronic-invoice views below mirror the normal group but add phone and email fields.
      target.sectionElectroInvoice = finder.findRequiredView(source, R.id.sectionElectroInvoice, "field 'sectionElectroInvoice'");
      target.llElectroTop = finder.findRequiredViewAsType(source, R.id.llElectroTop, "field 'llElectroTop'", LinearLayout.class);
      view = finder.findRequiredView(source, R.id.tvElectroPersonalInvoice, "field 'tvElectroPersonalInvoice' and method 'onClick'");
      target.tvElectroPersonalInvoice = finder.castView(view, R.id.tvElectroPersonalInvoice, "field 'tvElectroPersonalInvoice'");
      electroPersonalInvoiceView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
      view = finder.findRequiredView(source, R.id.tvElectroCompanyInvoice, "field 'tvElectroCompanyInvoice' and method 'onClick'");
      target.tvElectroCompanyInvoice = finder.castView(view, R.id.tvElectroCompanyInvoice, "field 'tvElectroCompanyInvoice'");
      electroCompanyInvoiceView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
      target.llElectroCompanyInfo = finder.findRequiredViewAsType(source, R.id.llElectroCompanyInfo, "field 'llElectroCompanyInfo'", LinearLayout.class);
      target.editElectroCompany = finder.findRequiredViewAsType(source, R.id.editElectroCompany, "field 'editElectroCompany'", EditText.class);
      target.editElectroInvoiceCode = finder.findRequiredViewAsType(source, R.id.editElectroInvoiceCode, "field 'editElectroInvoiceCode'", EditText.class);
      target.editElectroPhoneNumber = finder.findRequiredViewAsType(source, R.id.editElectroPhoneNumber, "field 'editElectroPhoneNumber'", EditText.class);
      target.editElectroEmail = finder.findRequiredViewAsType(source, R.id.editElectroEmail, "field 'editElectroEmail'", EditText.class);
      target.llElectroInvoiceContent = finder.findRequiredViewAsType(source, R.id.llElectroInvoiceContent, "field 'llElectroInvoiceContent'", FlexboxLayout.class);
      target.tvElectroInvoiceContentNotice = finder.findRequiredViewAsType(source, R.id.tvElectroInvoiceContentNotice, "field 'tvElectroInvoiceContentNotice'", TextView.class);
      target.tvElectroInvoiceContentMessage = finder.findRequiredViewAsType(source, R.id.tvElectroInvoiceContentMessage, "field 'tvElectroInvoiceContentMessage'", TextView.class);
      target.tvInvoiceNotice = finder.findRequiredViewAsType(source, R.id.tvInvoiceNotice, "field 'tvInvoiceNotice'", TextView.class);
      target.tvInvoiceQuestions = finder.findRequiredViewAsType(source, R.id.tvInvoiceQuestions, "field 'tvInvoiceQuestions'", TextView.class);
      // The save button is the last view bound; its click leads through onClick to saveInvoice.
      view = finder.findRequiredView(source, R.id.saveInvoice, "field 'saveInvoice' and method 'onClick'");
      target.saveInvoice = finder.castView(view, R.id.saveInvoice, "field 'saveInvoice'");
      saveInvoiceView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
    }

    /**
     * Releases the activity's view fields and detaches the seven listeners, so the views and
     * anonymous listeners no longer hold the activity.
     */
    @Override
    public void unbind() {
      T target = this.target;
      // A second call finds target already null and throws instead of running the cleanup again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // Nulls all 28 bound fields on the activity, both the clickable and the plain ones.
      target.tvNormalInvoice = null;
      target.tvElectroInvoice = null;
      target.tvInvoiceTypeNotice = null;
      target.sectionCommonInvoice = null;
      target.llNormalTop = null;
      target.tvNormalPersonalInvoice = null;
      target.tvNormalCompanyInvoice = null;
      target.llNormalInfo = null;
      target.editNormalCompany = null;
      target.editNormalInvoiceCode = null;
      target.llNormalInvoiceContent = null;
      target.tvNormalInvoiceContentNotice = null;
      target.tvNormalInvoiceContentMessage = null;
      target.sectionElectroInvoice = null;
      target.llElectroTop = null;
      target.tvElectroPersonalInvoice = null;
      target.tvElectroCompanyInvoice = null;
      target.llElectroCompanyInfo = null;
      target.editElectroCompany = null;
      target.editElectroInvoiceCode = null;
      target.editElectroPhoneNumber = null;
      target.editElectroEmail = null;
      target.llElectroInvoiceContent = null;
      target.tvElectroInvoiceContentNotice = null;
      target.tvElectroInvoiceContentMessage = null;
      target.tvInvoiceNotice = null;
      target.tvInvoiceQuestions = null;
      target.saveInvoice = null;

      // Each listener must be removed before its reference is dropped; once the field is null, the
      // view can no longer be reached to detach it.
      normalInvoiceView.setOnClickListener(null);
      normalInvoiceView = null;
      electroInvoiceView.setOnClickListener(null);
      electroInvoiceView = null;
      normalPersonalInvoiceView.setOnClickListener(null);
      normalPersonalInvoiceView = null;
      normalCompanyInvoiceView.setOnClickListener(null);
      normalCompanyInvoiceView = null;
      electroPersonalInvoiceView.setOnClickListener(null);
      electroPersonalInvoiceView = null;
      electroCompanyInvoiceView.setOnClickListener(null);
      electroCompanyInvoiceView = null;
      saveInvoiceView.setOnClickListener(null);
      saveInvoiceView = null;

      // Cleared last, so a failure earlier in unbind leaves target set.
      this.target = null;
    }
  }
}
