/*
 * Butter Knife binder that finds the history ListView into the activity's listOrderHistory field
 * on bind and nulls that field on unbind.
 */
package com.taltevik.b2c.activity;

import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.taltevik.b2c.R;

public class MyOrderHistoryActivity$$ViewBinder<T extends MyOrderHistoryActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new Binding<>(target, finder, source);
  }

  protected static class Binding<T extends MyOrderHistoryActivity> implements Unbinder {
    protected T target;

    protected Binding(T target, Finder finder, Object source) {
      this.target = target;

      // The view is required, so a layout without this id makes binding fail instead of leaving
      // the field null.
      target.listOrderHistory = finder.findRequiredViewAsType(source, R.id.listOrderHistory, "field 'listOrderHistory'", ListView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // target is nulled at the end of the first unbind, so a second call throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.listOrderHistory = null;

      this.target = null;
    }
  }
}
