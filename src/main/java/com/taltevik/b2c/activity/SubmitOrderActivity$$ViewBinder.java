/*
 * Connects SubmitOrderActivity's view fields and click handlers to a view source, and later undoes
 * that wiring. bind returns an unbinder whose constructor looks up every required view by id
 * through the Finder and assigns it to the activity's package-visible field. For clickable areas
 * it also attaches listeners that forward to the activity's handler methods. Those five views are
 * kept in private fields so that unbind can detach their listeners. unbind clears every activity
 * field and listener and may run only once per binding.
 */
package com.taltevik.b2c.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.taltevik.b2c.R;
import com.taltevik.b2c.view.ScrollContainerListView;
import com.taltevik.b2c.view.SectionRowView;

/**
 * Typed on T so the same binder serves SubmitOrderActivity and any subclass of it.
 */
public class SubmitOrderActivity$$ViewBinder<T extends SubmitOrderActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, T target, Object source) {
    // All lookups run eagerly in the unbinder's constructor, so a layout that lacks any required
    // id makes bind throw at once instead of leaving a null field.
    return new ViewBinderUnbinder<>(target, finder, source);
  }

  /**
   * Holds the bound target and the listener-carrying views for the span between bind and unbind.
   */
  protected static class ViewBinderUnbinder<T extends SubmitOrderActivity> implements Unbinder {
    /**
     * Set to null by unbind; that null is the marker the guard in unbind checks to reject a second
     * call.
     */
    protected T target;

    /**
     * Kept only so unbind can remove this view's click listener; the activity field alone would
     * already be null by then.
     */
    private View viewAreaNoAddress;

    private View viewAreaAddressInfo;

    private View viewAreaCouponInfo;

    private View viewAreaBillInfo;

    private View viewBtnStartPay;

    protected ViewBinderUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // The description string appears in the exception if the id is missing, naming both the
      // field and the click method that depend on it.
      view = finder.findRequiredView(source, R.id.areaNoAddress, "field 'areaNoAddress' and method 'onAreaAddressInfoClick'");
      target.areaNoAddress = finder.castView(view, R.id.areaNoAddress, "field 'areaNoAddress'");
      viewAreaNoAddress = view;
      // DebouncingOnClickListener drops repeat clicks that arrive before it re-enables itself, so
      // a quick double tap runs the handler once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onAreaAddressInfoClick(v);
        }
      });
      // Views without click handlers use findRequiredViewAsType, which finds and casts in one
      // step; no extra reference is kept because unbind only nulls the field.
      target.txtAddressPhone = finder.findRequiredViewAsType(source, R.id.txtAddressPhone, "field 'txtAddressPhone'", TextView.class);
      target.txtAddressName = finder.findRequiredViewAsType(source, R.id.txtAddressName, "field 'txtAddressName'", TextView.class);
      target.txtAddressDefault = finder.findRequiredViewAsType(source, R.id.txtAddressDefault, "field 'txtAddressDefault'", TextView.class);
      target.txtAddressDetail = finder.findRequiredViewAsType(source, R.id.txtAddressDetail, "field 'txtAddressDetail'", TextView.class);
      // Shares onAreaAddressInfoClick with areaNoAddress; the handler tells the two apart by view
      // id.
      view = finder.findRequiredView(source, R.id.areaAddressInfo, "field 'areaAddressInfo' and method 'onAreaAddressInfoClick'");
      target.areaAddressInfo = finder.castView(view, R.id.areaAddressInfo, "field 'areaAddressInfo'");
      viewAreaAddressInfo = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onAreaAddressInfoClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.areaCouponInfo, "field 'areaCouponInfo' and method 'onAreaCouponInfoClick'");
      target.areaCouponInfo = finder.castView(view, R.id.areaCouponInfo, "field 'areaCouponInfo'");
      viewAreaCouponInfo = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onAreaCouponInfoClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.areaBillInfo, "field 'areaBillInfo' and method 'onAreaBillInfoClick'");
      target.areaBillInfo = finder.castView(view, R.id.areaBillInfo, "field 'areaBillInfo'");
      viewAreaBillInfo = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onAreaBillInfoClick(v);
        }
      });
      target.txtPriceTotal = finder.findRequiredViewAsType(source, R.id.txtPriceTotal, "field 'txtPriceTotal'", SectionRowView.class);
      target.txtDiscount = finder.findRequiredViewAsType(source, R.id.txtDiscount, "field 'txtDiscount'", SectionRowView.class);
      target.txtCouponDiscount = finder.findRequiredViewAsType(source, R.id.txtCouponDiscount, "field 'txtCouponDiscount'", SectionRowView.class);
      target.txtFreight = finder.findRequiredViewAsType(source, R.id.txtFreight, "field 'txtFreight'", SectionRowView.class);
      target.txtAmountToPay = finder.findRequiredViewAsType(source, R.id.txtAmountToPay, "field 'txtAmountToPay'", TextView.class);
      view = finder.findRequiredView(source, R.id.btnStartPay, "field 'btnStartPay' and method 'onBtnStartPayClick'");
      target.btnStartPay = finder.castView(view, R.id.btnStartPay, "field 'btnStartPay'");
      viewBtnStartPay = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onBtnStartPayClick(v);
        }
      });
      target.lisProducts = finder.findRequiredViewAsType(source, R.id.lisProducts, "field 'lisProducts'", ScrollContainerListView.class);
      target.cbxSelectAgreement = finder.findRequiredViewAsType(source, R.id.cbx_select_agreement, "field 'cbxSelectAgreement'", CheckBox.class);
      target.agreementTextView = finder.findRequiredViewAsType(source, R.id.agreement_tv, "field 'agreementTextView'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Guards against double unbinding, since the view fields below are dereferenced and would
      // throw a less clear NullPointerException.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // Nulling the target's fields releases its references to the view hierarchy.
      target.areaNoAddress = null;
      target.txtAddressPhone = null;
      target.txtAddressName = null;
      target.txtAddressDefault = null;
      target.txtAddressDetail = null;
      target.areaAddressInfo = null;
      target.areaCouponInfo = null;
      target.areaBillInfo = null;
      target.txtPriceTotal = null;
      target.txtDiscount = null;
      target.txtCouponDiscount = null;
      target.txtFreight = null;
      target.txtAmountToPay = null;
      target.btnStartPay = null;
      target.lisProducts = null;
      target.cbxSelectAgreement = null;
      target.agreementTextView = null;

      // Each listener captures target, so removing them drops the views' path back to the
      // activity.
      viewAreaNoAddress.setOnClickListener(null);
      viewAreaNoAddress = null;
      viewAreaAddressInfo.setOnClickListener(null);
      viewAreaAddressInfo = null;
      viewAreaCouponInfo.setOnClickListener(null);
      viewAreaCouponInfo = null;
      viewAreaBillInfo.setOnClickListener(null);
      viewAreaBillInfo = null;
      viewBtnStartPay.setOnClickListener(null);
      viewBtnStartPay = null;

      // Cleared last so that the guard above only trips once all clearing has finished.
      this.target = null;
    }
  }
}
