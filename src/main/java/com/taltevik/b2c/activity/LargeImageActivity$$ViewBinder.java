/*
 * Assigns LargeImageActivity's zoomable image view and back button from the layout and clears them
 * again. The LargeImageBinding constructor requires both ids with the expected classes, ScaleView
 * for scale_pic and ImageView for ivBack. unbind nulls both fields and the target, and a second
 * unbind throws IllegalStateException.
 */
package com.taltevik.b2c.activity;

import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.taltevik.b2c.R;
import com.taltevik.b2c.view.scaleView.ScaleView;

public class LargeImageActivity$$ViewBinder<T extends LargeImageActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    return new LargeImageBinding<>(target, finder, source);
  }

  protected static class LargeImageBinding<T extends LargeImageActivity> implements Unbinder {
    protected T target;

    protected LargeImageBinding(T target, Finder finder, Object source) {
      this.target = target;

      target.scale_pic = finder.findRequiredViewAsType(source, R.id.scale_pic, "field 'scale_pic'", ScaleView.class);
      target.ivBack = finder.findRequiredViewAsType(source, R.id.ivBack, "field 'ivBack'", ImageView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.scale_pic = null;
      target.ivBack = null;

      this.target = null;
    }
  }
}
