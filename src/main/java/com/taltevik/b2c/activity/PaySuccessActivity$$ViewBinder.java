/*
 * Butter Knife binder for the pay-success screen. On bind, it finds eight required views into the
 * activity's fields and attaches debounced listeners that send both button clicks to
 * target.onClick. The two button views are kept so unbind can detach their listeners. unbind nulls
 * the fields and listeners in reverse, and a second unbind throws.
 */
package com.taltevik.b2c.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.taltevik.b2c.R;
import com.taltevik.b2c.view.RecommendRecyclerView;

public class PaySuccessActivity$$ViewBinder<T extends PaySuccessActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new Binding<>(target, finder, source);
  }

  protected static class Binding<T extends PaySuccessActivity> implements Unbinder {
    protected T target;

    private View viewStartMyOrder;

    private View viewStartMain;

    /**
     * target is final so the anonymous click listeners below can capture it.
     */
    protected Binding(final T target, Finder finder, Object source) {
      this.target = target;

      // Each required lookup fails binding if its id is missing from the layout, rather than
      // leaving a null field.
      target.ll_order_detail = finder.findRequiredViewAsType(source, R.id.ll_order_detail, "field 'll_order_detail'", LinearLayout.class);
      target.ll_recommend = finder.findRequiredViewAsType(source, R.id.ll_recommend, "field 'll_recommend'", LinearLayout.class);
      target.tv_order_name = finder.findRequiredViewAsType(source, R.id.tv_order_name, "field 'tv_order_name'", TextView.class);
      target.tv_order_phone = finder.findRequiredViewAsType(source, R.id.tv_order_phone, "field 'tv_order_phone'", TextView.class);
      target.tv_order_address = finder.findRequiredViewAsType(source, R.id.tv_order_address, "field 'tv_order_address'", TextView.class);
      target.tv_recommend_title = finder.findRequiredViewAsType(source, R.id.tv_recommend_title, "field 'tv_recommend_title'", TextView.class);
      target.tv_order_money = finder.findRequiredViewAsType(source, R.id.tv_order_money, "field 'tv_order_money'", TextView.class);
      target.listSuggestProducts = finder.findRequiredViewAsType(source, R.id.listSuggestProducts, "field 'listSuggestProducts'", RecommendRecyclerView.class);
      // The description "method 'onClick'" appears in the error if this button id is absent.
      viewStartMyOrder = finder.findRequiredView(source, R.id.btn_start_my_order, "method 'onClick'");
      // DebouncingOnClickListener drops rapid repeat clicks, so one tap opens the next screen
      // once.
      viewStartMyOrder.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onClick(view);
        }
      });
      // The second button is wired the same way; onClick tells the buttons apart by view id.
      viewStartMain = finder.findRequiredView(source, R.id.btn_start_main, "method 'onClick'");
      viewStartMain.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onClick(view);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // target is nulled at the end of unbind, so calling unbind twice throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.ll_order_detail = null;
      target.ll_recommend = null;
      target.tv_order_name = null;
      target.tv_order_phone = null;
      target.tv_order_address = null;
      target.tv_recommend_title = null;
      target.tv_order_money = null;
      target.listSuggestProducts = null;

      // Removing the listeners drops the anonymous classes' references to target from the views.
      viewStartMyOrder.setOnClickListener(null);
      viewStartMyOrder = null;
      viewStartMain.setOnClickListener(null);
      viewStartMain = null;

      // Marks this binding as cleared for the check at the top of unbind.
      this.target = null;
    }
  }
}
