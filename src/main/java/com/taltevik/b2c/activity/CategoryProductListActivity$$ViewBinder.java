/*
 * Binds the category page's tab strip and view pager onto a CategoryProductListActivity by looking
 * up each id through the Finder. unbind nulls both fields, then drops the target, so a second call
 * throws.
 */
package com.taltevik.b2c.activity;

import android.support.v4.view.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.taltevik.b2c.R;
import com.taltevik.b2c.view.PagerSlidingTabStrip;

public class CategoryProductListActivity$$ViewBinder<T extends CategoryProductListActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new CategoryProductListBinder<>(target, finder, source);
  }

  protected static class CategoryProductListBinder<T extends CategoryProductListActivity> implements Unbinder {
    protected T target;

    protected CategoryProductListBinder(T target, Finder finder, Object source) {
      this.target = target;

      target.tabs = finder.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", PagerSlidingTabStrip.class);
      target.pager = finder.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // The target is nulled at the end of unbind, so a repeat call fails here instead of touching
      // a released activity.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tabs = null;
      target.pager = null;

      this.target = null;
    }
  }
}
