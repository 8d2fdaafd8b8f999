/*
 * Connects ChooseCouponActivity's annotated view fields to the views in its layout. bind builds a
 * Binding, whose constructor looks up each required view by id and assigns it to the target.
 * unbind later sets the same fields back to null. A Binding can be unbound only once, because it
 * drops its target reference after clearing.
 */
package com.taltevik.b2c.activity;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltevik.b2c.R;

public class ChooseCouponActivity$$ViewBinder<T extends ChooseCouponActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new Binding<>(target, finder, source);
  }

  protected static class Binding<T extends ChooseCouponActivity> implements Unbinder {
    protected T target;

    protected Binding(T target, Finder finder, Object source) {
      this.target = target;

      // Each lookup passes a field description, which is used in the error raised when a required
      // view id is absent from source.
      target.couponListView = finder.findRequiredViewAsType(source, R.id.coupon_list_view, "field 'couponListView'", PullToRefreshListView.class);
      target.tvNonUse = finder.findRequiredViewAsType(source, R.id.tvNonUse, "field 'tvNonUse'", TextView.class);
      target.rltEmpty = finder.findRequiredView(source, R.id.layout_empty, "field 'rltEmpty'");
      target.txtEmptyContent = finder.findRequiredViewAsType(source, R.id.txt_empty_content, "field 'txtEmptyContent'", TextView.class);
      target.img_empty = finder.findRequiredViewAsType(source, R.id.img_empty, "field 'img_empty'", ImageView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.couponListView = null;
      target.tvNonUse = null;
      target.rltEmpty = null;
      target.txtEmptyContent = null;
      target.img_empty = null;

      this.target = null;
    }
  }
}
