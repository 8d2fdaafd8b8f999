/*
 * Wires the five view fields of the out-of-stock row holder: product image, sold-out badge, title,
 * count and the nested gift list. bind returns an unbinder that looks up each view by id when it
 * is constructed and fails on a missing or mistyped view. unbind later sets every field and its
 * own target to null, and a second call throws IllegalStateException.
 */
package com.taltevik.b2c.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.taltevik.b2c.R;
import com.taltevik.b2c.view.ScrollContainerListView;

public class SubmitOrderNoStockAdapter$ViewHolder$$ViewBinder<T extends SubmitOrderNoStockAdapter.ViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new NoStockViewHolderUnbinder<>(target, finder, source);
  }

  protected static class NoStockViewHolderUnbinder<T extends SubmitOrderNoStockAdapter.ViewHolder> implements Unbinder {
    protected T target;

    protected NoStockViewHolderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.imageProduct = finder.findRequiredViewAsType(source, R.id.imageProduct, "field 'imageProduct'", ImageView.class);
      target.imageSoldOut = finder.findRequiredViewAsType(source, R.id.imageSoldOut, "field 'imageSoldOut'", ImageView.class);
      target.txtTitle = finder.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
      target.txtCount = finder.findRequiredViewAsType(source, R.id.txtCount, "field 'txtCount'", TextView.class);
      // Required as a ScrollContainerListView, the type declared by the holder's listGifts field.
      target.listGifts = finder.findRequiredViewAsType(source, R.id.listGifts, "field 'listGifts'", ScrollContainerListView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.imageProduct = null;
      target.imageSoldOut = null;
      target.txtTitle = null;
      target.txtCount = null;
      target.listGifts = null;

      // Dropping the target lets the holder be released, and the null check above then treats the
      // bindings as cleared.
      this.target = null;
    }
  }
}
