/*
 * Binds AddressDetailActivity's views with ButterKnife. Binding looks up four required views in
 * the source, stores them in the activity's fields, and routes clicks on the location selector
 * through a DebouncingOnClickListener to the activity's onClick. unbind undoes this by nulling the
 * fields and detaching the click listener. A second unbind throws, because target has already been
 * cleared.
 */
package com.taltevik.b2c.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.taltevik.b2c.R;

public class AddressDetailActivity$$ViewBinder<T extends AddressDetailActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new Binding<>(target, finder, source);
  }

  protected static class Binding<T extends AddressDetailActivity> implements Unbinder {
    protected T target;

    /**
     * The view is kept separately from the target's field so that unbind can remove the click
     * listener from the view itself.
     */
    private View viewTxtLocSelector;

    protected Binding(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      target.editName = finder.findRequiredViewAsType(source, R.id.editName, "field 'editName'", EditText.class);
      // The view is fetched as a plain View first because it both fills a field and gets a
      // listener; castView then checks that it is a TextView.
      view = finder.findRequiredView(source, R.id.txtLocSelector, "field 'txtLocSelector' and method 'onClick'");
      target.txtLocSelector = (TextView) finder.castView(view, R.id.txtLocSelector, "field 'txtLocSelector'");
      viewTxtLocSelector = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onClick(v);
        }
      });
      target.editAddress = finder.findRequiredViewAsType(source, R.id.editAddress, "field 'editAddress'", EditText.class);
      target.editPhoneNum = finder.findRequiredViewAsType(source, R.id.editPhoneNum, "field 'editPhoneNum'", EditText.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.editName = null;
      target.txtLocSelector = null;
      target.editAddress = null;
      target.editPhoneNum = null;

      viewTxtLocSelector.setOnClickListener(null);
      viewTxtLocSelector = null;

      this.target = null;
    }
  }
}
