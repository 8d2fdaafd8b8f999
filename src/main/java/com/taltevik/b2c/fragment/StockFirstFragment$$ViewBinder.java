/*
 * Wires StockFirstFragment's fields to its layout: the two RecyclerViews by id, plus the cancel
 * and confirm TextViews. Clicks on those two buttons go to onCancel and onSubmit through debounced
 * listeners. bind returns an Unbinder whose unbind clears every field and listener set here; a
 * second unbind throws.
 */
package com.taltevik.b2c.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.taltevik.b2c.R;

public class StockFirstFragment$$ViewBinder<T extends StockFirstFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    return new ViewBinding<>(target, finder, source);
  }

  protected static class ViewBinding<T extends StockFirstFragment> implements Unbinder {
    protected T target;

    /**
     * Kept so that unbind can remove the listener attached here; confirmView serves the same
     * purpose.
     */
    private View cancelView;

    private View confirmView;

    protected ViewBinding(final T target, Finder finder, Object source) {
      this.target = target;

      // The required lookups fail at bind time if a view id is missing from the layout; the quoted
      // text names the field in that failure.
      target.stock_rlv = finder.findRequiredViewAsType(source, R.id.rlv_stock, "field 'stock_rlv'", RecyclerView.class);
      target.no_stock_rlv = finder.findRequiredViewAsType(source, R.id.rlv_no_stock, "field 'no_stock_rlv'", RecyclerView.class);
      View view;
      view = finder.findRequiredView(source, R.id.btnNegative, "field 'cancel' and method 'onCancel'");
      target.cancel = (TextView) finder.castView(view, R.id.btnNegative, "field 'cancel'");
      cancelView = view;
      // The debouncing listener drops rapid repeat clicks, so a quick double tap does not run the
      // handler twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onCancel();
        }
      });
      view = finder.findRequiredView(source, R.id.btnPositive, "field 'confirm' and method 'onSubmit'");
      target.confirm = (TextView) finder.castView(view, R.id.btnPositive, "field 'confirm'");
      confirmView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onSubmit();
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // target doubles as the bound flag; it is nulled at the end, so a second call lands here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.stock_rlv = null;
      target.no_stock_rlv = null;
      target.cancel = null;
      target.confirm = null;
      cancelView.setOnClickListener(null);
      cancelView = null;
      confirmView.setOnClickListener(null);
      confirmView = null;

      this.target = null;
    }
  }
}
