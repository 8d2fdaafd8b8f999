/*
 * Assigns HelpCenterActivity's parentView from the layout and clears it again. The
 * HelpCenterBinding constructor requires a LinearLayout with id parentView in the source. unbind
 * nulls the field and the target, and calling unbind twice throws IllegalStateException.
 */
package com.taltevik.b2c.activity;

import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.taltevik.b2c.R;

public class HelpCenterActivity$$ViewBinder<T extends HelpCenterActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    return new HelpCenterBinding<>(target, finder, source);
  }

  protected static class HelpCenterBinding<T extends HelpCenterActivity> implements Unbinder {
    protected T target;

    protected HelpCenterBinding(T target, Finder finder, Object source) {
      this.target = target;

      target.parentView = finder.findRequiredViewAsType(source, R.id.parentView, "field 'parentView'", LinearLayout.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.parentView = null;

      this.target = null;
    }
  }
}
