/*
 * Connects the nine view fields of a submit-order product row holder to the views of an inflated
 * row: image, title, spec, price, count, extra info, status image, status text and the nested gift
 * list. bind creates an unbinder that does the lookups in its constructor, each by id and
 * required. A layout that lacks one of these ids, or gives it another type, therefore fails at
 * bind time. unbind sets every field back to null and then drops the target, after which a further
 * unbind throws IllegalStateException.
 */
package com.taltevik.b2c.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.taltevik.b2c.R;
import com.taltevik.b2c.view.ScrollContainerListView;

public class SubmitOrderProductsAdapter$ViewHolder$$ViewBinder<T extends SubmitOrderProductsAdapter.ViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new ProductsViewHolderUnbinder<>(target, finder, source);
  }

  protected static class ProductsViewHolderUnbinder<T extends SubmitOrderProductsAdapter.ViewHolder> implements Unbinder {
    protected T target;

    protected ProductsViewHolderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // The quoted field name only appears in the error raised when the lookup fails.
      target.imageProduct = finder.findRequiredViewAsType(source, R.id.imageProduct, "field 'imageProduct'", ImageView.class);
      target.txtTitle = finder.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
      target.txtProductSpec = finder.findRequiredViewAsType(source, R.id.txtProductSpec, "field 'txtProductSpec'", TextView.class);
      target.txtPrice = finder.findRequiredViewAsType(source, R.id.txtPrice, "field 'txtPrice'", TextView.class);
      target.txtCount = finder.findRequiredViewAsType(source, R.id.txtCount, "field 'txtCount'", TextView.class);
      target.txtExtraInfo = finder.findRequiredViewAsType(source, R.id.txtExtraInfo, "field 'txtExtraInfo'", TextView.class);
      target.indexStatusImage = finder.findRequiredViewAsType(source, R.id.indexStatusImage, "field 'indexStatusImage'", ImageView.class);
      target.indexStatusTxt = finder.findRequiredViewAsType(source, R.id.indexStatusTxt, "field 'indexStatusTxt'", TextView.class);
      // Bound as ScrollContainerListView to match the type of the holder's listGiftProducts field.
      target.listGiftProducts = finder.findRequiredViewAsType(source, R.id.listGiftProducts, "field 'listGiftProducts'", ScrollContainerListView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.imageProduct = null;
      target.txtTitle = null;
      target.txtProductSpec = null;
      target.txtPrice = null;
      target.txtCount = null;
      target.txtExtraInfo = null;
      target.indexStatusImage = null;
      target.indexStatusTxt = null;
      target.listGiftProducts = null;

      this.target = null;
    }
  }
}
