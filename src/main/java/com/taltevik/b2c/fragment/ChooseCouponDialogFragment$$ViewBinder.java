/*
 * Binds the coupon dialog's list and empty-state views into the target's fields, and sends clicks
 * on the close view to target.onClose through a debouncing listener. bind returns a holder that
 * keeps the target and the close view. This lets unbind null the fields and detach the listener
 * later.
 */
package com.taltevik.b2c.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.taltevik.b2c.R;

public class ChooseCouponDialogFragment$$ViewBinder<T extends com.taltevik.b2c.fragment.ChooseCouponDialogFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new ViewBinderHolder<>(target, finder, source);
  }

  protected static class ViewBinderHolder<T extends com.taltevik.b2c.fragment.ChooseCouponDialogFragment> implements Unbinder {
    protected T target;

    private View closeView;

    protected ViewBinderHolder(final T target, Finder finder, Object source) {
      this.target = target;

      target.couponListView = finder.findRequiredViewAsType(source, R.id.listCoupons, "field 'couponListView'", ListView.class);
      target.areaNoCoupon = finder.findRequiredViewAsType(source, R.id.areaNoCoupon, "field 'areaNoCoupon'", TextView.class);
      closeView = finder.findRequiredView(source, R.id.tvClose, "method 'onClose'");
      closeView.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClose(p0);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // The target reference doubles as the bound flag, so calling unbind a second time throws
      // instead of clearing views that are already gone.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.couponListView = null;
      target.areaNoCoupon = null;

      closeView.setOnClickListener(null);
      closeView = null;

      this.target = null;
    }
  }
}
