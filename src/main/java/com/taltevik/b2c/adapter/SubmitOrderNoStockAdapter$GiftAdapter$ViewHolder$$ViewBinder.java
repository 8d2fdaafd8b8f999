/*
 * Fills the title and count TextView fields of the gift row holder from a row view, and clears
 * them again later. bind creates the unbinder, whose constructor looks up each view by id and
 * fails if one is missing or of the wrong type. unbind sets the fields to null and may be called
 * only once.
 */
package com.taltevik.b2c.adapter;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.taltevik.b2c.R;

public class SubmitOrderNoStockAdapter$GiftAdapter$ViewHolder$$ViewBinder<T extends SubmitOrderNoStockAdapter.GiftAdapter.ViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new GiftViewHolderUnbinder<>(target, finder, source);
  }

  protected static class GiftViewHolderUnbinder<T extends SubmitOrderNoStockAdapter.GiftAdapter.ViewHolder> implements Unbinder {
    protected T target;

    protected GiftViewHolderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.tv_title = finder.findRequiredViewAsType(source, R.id.cart_buyfree_product_title_tv, "field 'tv_title'", TextView.class);
      target.tv_count = finder.findRequiredViewAsType(source, R.id.cart_buyfree_product_count_tv, "field 'tv_count'", TextView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // A second unbind finds target already null and throws instead of passing silently.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.tv_title = null;
      target.tv_count = null;

      this.target = null;
    }
  }
}
