/*
 * Wires the view fields of a gift row in the submit-order product list: title, quantity, image,
 * spec text and the row's LinearLayout container. bind hands the holder to an unbinder whose
 * constructor finds each view by id and throws if any is absent or not of the stated type. unbind
 * sets those five fields and the target to null, and refuses to run a second time.
 */
package com.taltevik.b2c.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.taltevik.b2c.R;

public class SubmitOrderProductsAdapter$GiveProductsAdapter$ViewHolder$$ViewBinder<T extends SubmitOrderProductsAdapter.GiveProductsAdapter.ViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new GiveProductsViewHolderUnbinder<>(target, finder, source);
  }

  protected static class GiveProductsViewHolderUnbinder<T extends SubmitOrderProductsAdapter.GiveProductsAdapter.ViewHolder> implements Unbinder {
    protected T target;

    protected GiveProductsViewHolderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.tv_title = finder.findRequiredViewAsType(source, R.id.tvCartProductGiftTitle, "field 'tv_title'", TextView.class);
      target.tv_count = finder.findRequiredViewAsType(source, R.id.tvCartProductGiftNums, "field 'tv_count'", TextView.class);
      target.ivGiftImage = finder.findRequiredViewAsType(source, R.id.ivCartProductGiftImage, "field 'ivGiftImage'", ImageView.class);
      target.tvGiftSpec = finder.findRequiredViewAsType(source, R.id.tvCartProductGiftSpec, "field 'tvGiftSpec'", TextView.class);
      // The container is stored as itemView; the gift adapter sets its bottom padding according to
      // the row's position.
      target.itemView = finder.findRequiredViewAsType(source, R.id.cart_child_child_item, "field 'itemView'", LinearLayout.class);
    }

    @Override public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.tv_title = null;
      target.tv_count = null;
      target.ivGiftImage = null;
      target.tvGiftSpec = null;
      target.itemView = null;

      // Clearing target releases the holder and makes a later unbind fail the already-cleared
      // check.
      this.target = null;
    }
  }
}
