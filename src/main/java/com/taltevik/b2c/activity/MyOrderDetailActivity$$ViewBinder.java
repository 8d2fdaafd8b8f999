/*
 * Binds each view field of MyOrderDetailActivity to its layout view, wires five views' clicks to
 * its onClick, and undoes both when asked. bind does no work itself: it creates an InnerUnbinder,
 * whose constructor does every lookup through the Finder against source, and hands it back as the
 * only handle for cleanup. The constructor and unbind must stay in step. Each field set in one is
 * nulled in the other, and each view given a listener is kept in a private field so unbind can
 * detach it. unbind may run only once.
 */
package com.taltevik.b2c.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.taltevik.b2c.R;
import com.taltevik.b2c.view.PriceTextView;
import com.taltevik.b2c.view.RecommendRecyclerView;
import com.taltevik.b2c.view.ScrollContainerListView;

/**
 * The type bound lets one binder serve the activity or any subclass, since every field and onClick
 * is reached through T.
 */
public class MyOrderDetailActivity$$ViewBinder<T extends com.taltevik.b2c.activity.MyOrderDetailActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // All lookups happen in the InnerUnbinder constructor, so a missing or mistyped view fails
    // during bind rather than on first use.
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Holds the bound target plus the five click views whose listeners must be removed later. A null
   * target doubles as the already-unbound flag.
   */
  protected static class InnerUnbinder<T extends com.taltevik.b2c.activity.MyOrderDetailActivity> implements Unbinder {
    protected T target;

    /**
     * These five fields keep the click views. txtCustomer and txtCustomerTelephone have no field
     * on the activity, so for them these references are the only way unbind can reach the view.
     */
    private View viewHistory;

    private View viewPay;

    private View viewCustomer;

    private View viewCancel;

    private View viewCustomerTelephone;

    /**
     * target is final because the anonymous click listeners below capture it, and they keep
     * calling onClick on that activity while they stay attached.
     */
    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // findRequiredViewAsType looks up the id in source and casts it to the given class. The
      // quoted text names the field in the exception thrown when the view is absent or of the
      // wrong type, so the layout must contain every id listed here.
      target.txtTips = finder.findRequiredViewAsType(source, R.id.txt_tips, "field 'txtTips'", TextView.class);
      target.txtExpressCompany = finder.findRequiredViewAsType(source, R.id.txt_express_company, "field 'txtExpressCompany'", TextView.class);
      target.txtExpressNo = finder.findRequiredViewAsType(source, R.id.txt_express_no, "field 'txtExpressNo'", TextView.class);
      target.lltExpressNo = finder.findRequiredViewAsType(source, R.id.llt_express_no, "field 'lltExpressNo'", LinearLayout.class);
      target.txtHistoryStatus = finder.findRequiredViewAsType(source, R.id.txt_history_status, "field 'txtHistoryStatus'", TextView.class);
      target.txtHistoryTime = finder.findRequiredViewAsType(source, R.id.txt_history_time, "field 'txtHistoryTime'", TextView.class);
      target.lltHistoryDetail = finder.findRequiredViewAsType(source, R.id.llt_history_detail, "field 'lltHistoryDetail'", LinearLayout.class);
      // A view that is both a field and a click target is found once with findRequiredView and
      // then cast for the field. That way the same View instance gets the listener and is
      // remembered in viewHistory for unbind.
      view = finder.findRequiredView(source, R.id.llt_history, "field 'lltHistory' and method 'onClick'");
      target.lltHistory = (LinearLayout) finder.castView(view, R.id.llt_history, "field 'lltHistory'");
      viewHistory = view;
      // DebouncingOnClickListener drops clicks that arrive too soon after an earlier one before
      // calling doClick, so a fast double tap reaches onClick once. All five listeners forward to
      // the same onClick, which tells them apart by view id.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      target.lltOrderDetailHistory = finder.findRequiredViewAsType(source, R.id.llt_order_detail_history, "field 'lltOrderDetailHistory'", LinearLayout.class);
      target.txtTime = finder.findRequiredViewAsType(source, R.id.txtTime, "field 'txtTime'", TextView.class);
      target.txtId = finder.findRequiredViewAsType(source, R.id.txtId, "field 'txtId'", TextView.class);
      target.txtMoney = finder.findRequiredViewAsType(source, R.id.txtMoney, "field 'txtMoney'", TextView.class);
      target.rltToPayBar = finder.findRequiredViewAsType(source, R.id.rltToPayBar, "field 'rltToPayBar'", RelativeLayout.class);
      // Same pattern as lltHistory: one lookup serves both the txtCancel field and the listener,
      // and viewCancel keeps it for unbind.
      view = finder.findRequiredView(source, R.id.txtCancel, "field 'txtCancel' and method 'onClick'");
      target.txtCancel = (TextView) finder.castView(view, R.id.txtCancel, "field 'txtCancel'");
      viewCancel = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      // The layout id is txtPay while the field is txtToPay; the description strings use the field
      // name so error messages point at the Java side.
      view = finder.findRequiredView(source, R.id.txtPay, "field 'txtToPay' and method 'onClick'");
      target.txtToPay = (TextView) finder.castView(view, R.id.txtPay, "field 'txtToPay'");
      viewPay = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      target.txtStatus = finder.findRequiredViewAsType(source, R.id.txtStatus, "field 'txtStatus'", TextView.class);
      target.listProducts = finder.findRequiredViewAsType(source, R.id.list_products, "field 'listProducts'", ScrollContainerListView.class);
      target.lltSectionBottomBar = finder.findRequiredViewAsType(source, R.id.llt_section_bottom_bar, "field 'lltSectionBottomBar'", LinearLayout.class);
      target.txtName = finder.findRequiredViewAsType(source, R.id.txt_name, "field 'txtName'", TextView.class);
      target.txtPhone = finder.findRequiredViewAsType(source, R.id.txt_phone, "field 'txtPhone'", TextView.class);
      target.txtAddress = finder.findRequiredViewAsType(source, R.id.txt_address, "field 'txtAddress'", TextView.class);
      target.txtInvoiceType = finder.findRequiredViewAsType(source, R.id.txtInvoiceType, "field 'txtInvoiceType'", TextView.class);
      target.txtInvoiceView = finder.findRequiredViewAsType(source, R.id.txtInvoiceView, "field 'txtInvoiceView'", TextView.class);
      target.llInvoiceInfo = finder.findRequiredViewAsType(source, R.id.llInvoiceInfo, "field 'llInvoiceInfo'", LinearLayout.class);
      target.llInvoiceTitle = finder.findRequiredViewAsType(source, R.id.llInvoiceTitle, "field 'llInvoiceTitle'", LinearLayout.class);
      target.txtInvoiceTitle = finder.findRequiredViewAsType(source, R.id.txtInvoiceTitle, "field 'txtInvoiceTitle'", TextView.class);
      target.llInvoiceCode = finder.findRequiredViewAsType(source, R.id.llInvoiceCode, "field 'llInvoiceCode'", LinearLayout.class);
      target.txtInvoiceCode = finder.findRequiredViewAsType(source, R.id.txtInvoiceCode, "field 'txtInvoiceCode'", TextView.class);
      target.llInvoiceContent = finder.findRequiredViewAsType(source, R.id.llInvoiceContent, "field 'llInvoiceContent'", LinearLayout.class);
      target.txtInvoiceContent = finder.findRequiredViewAsType(source, R.id.txtInvoiceContent, "field 'txtInvoiceContent'", TextView.class);
      target.llPayment = finder.findRequiredViewAsType(source, R.id.llPayment, "field 'llPayment'", LinearLayout.class);
      target.llDiscount = finder.findRequiredViewAsType(source, R.id.llDiscount, "field 'llDiscount'", LinearLayout.class);
      target.txtPayment = finder.findRequiredViewAsType(source, R.id.txtPayment, "field 'txtPayment'", TextView.class);
      target.txtTotalPrice = finder.findRequiredViewAsType(source, R.id.txtTotalPrice, "field 'txtTotalPrice'", PriceTextView.class);
      target.txtFreight = finder.findRequiredViewAsType(source, R.id.txtFreight, "field 'txtFreight'", PriceTextView.class);
      target.txtDiscount = finder.findRequiredViewAsType(source, R.id.txtDiscount, "field 'txtDiscount'", TextView.class);
      target.txtRealMoney = finder.findRequiredViewAsType(source, R.id.txtRealMoney, "field 'txtRealMoney'", PriceTextView.class);
      target.txtServiceTime = finder.findRequiredViewAsType(source, R.id.txtServiceTime, "field 'txtServiceTime'", TextView.class);
      target.llRecommend = finder.findRequiredViewAsType(source, R.id.ll_recommend, "field 'llRecommend'", LinearLayout.class);
      target.listSuggestProducts = finder.findRequiredViewAsType(source, R.id.listSuggestProducts, "field 'listSuggestProducts'", RecommendRecyclerView.class);
      target.transparent_background_ll = finder.findRequiredViewAsType(source, R.id.transparent_background_ll, "field 'transparent_background_ll'", LinearLayout.class);
      // txtCustomer is bound only for its click, so no field on target is set and viewCustomer
      // holds the sole reference.
      view = finder.findRequiredView(source, R.id.txtCustomer, "method 'onClick'");
      viewCustomer = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      // Also click-only like txtCustomer; viewCustomerTelephone is the sole reference to it.
      view = finder.findRequiredView(source, R.id.txtCustomerTelephone, "method 'onClick'");
      viewCustomerTelephone = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }

    @Override
    public void unbind() {
      // Copies target into a local so the null check and all the writes below use one value.
      T target = this.target;
      // A second unbind finds target already null and throws, so callers must unbind exactly once
      // per bind.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // Clears every field set in the constructor so the activity stops referencing views after
      // unbind. A field added to the constructor must be added here too.
      target.txtTips = null;
      target.txtExpressCompany = null;
      target.txtExpressNo = null;
      target.lltExpressNo = null;
      target.txtHistoryStatus = null;
      target.txtHistoryTime = null;
      target.lltHistoryDetail = null;
      target.lltHistory = null;
      target.lltOrderDetailHistory = null;
      target.txtTime = null;
      target.txtId = null;
      target.txtMoney = null;
      target.rltToPayBar = null;
      target.txtCancel = null;
      target.txtToPay = null;
      target.txtStatus = null;
      target.listProducts = null;
      target.lltSectionBottomBar = null;
      target.txtName = null;
      target.txtPhone = null;
      target.txtAddress = null;
      target.txtInvoiceType = null;
      target.txtInvoiceView = null;
      target.llInvoiceInfo = null;
      target.llInvoiceTitle = null;
      target.txtInvoiceTitle = null;
      target.llInvoiceCode = null;
      target.txtInvoiceCode = null;
      target.llInvoiceContent = null;
      target.txtInvoiceContent = null;
      target.llPayment = null;
      target.llDiscount = null;
      target.txtPayment = null;
      target.txtTotalPrice = null;
      target.txtFreight = null;
      target.txtDiscount = null;
      target.txtRealMoney = null;
      target.txtServiceTime = null;
      target.llRecommend = null;
      target.listSuggestProducts = null;
      target.transparent_background_ll = null;

      // Removing each listener drops the anonymous listener, and with it the captured target, from
      // the view. All five fields are non-null here because the constructor either set every one
      // of them or threw.
      viewHistory.setOnClickListener(null);
      viewHistory = null;
      viewCancel.setOnClickListener(null);
      viewCancel = null;
      viewPay.setOnClickListener(null);
      viewPay = null;
      viewCustomer.setOnClickListener(null);
      viewCustomer = null;
      viewCustomerTelephone.setOnClickListener(null);
      viewCustomerTelephone = null;

      // Nulling target last is what makes any later unbind fail the check above.
      this.target = null;
    }
  }
}
