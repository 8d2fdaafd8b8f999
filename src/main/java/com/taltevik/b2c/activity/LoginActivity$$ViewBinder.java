/*
 * Assigns LoginActivity's login button from the layout and clears it again. The LoginBinding
 * constructor requires a Button with id button_login in the source, and LoginActivity attaches its
 * click listener to that field after binding. unbind nulls the field and the target, and a second
 * unbind throws IllegalStateException.
 */
package com.taltevik.b2c.activity;

import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.taltevik.b2c.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    return new LoginBinding<>(target, finder, source);
  }

  protected static class LoginBinding<T extends LoginActivity> implements Unbinder {
    protected T target;

    protected LoginBinding(T target, Finder finder, Object source) {
      this.target = target;

      target.btnLogin = finder.findRequiredViewAsType(source, R.id.button_login, "field 'btnLogin'", Button.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.btnLogin = null;

      this.target = null;
    }
  }
}
