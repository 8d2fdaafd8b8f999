/*
 * When bound, assigns EvaluateSubmitActivity's list and submit button fields from the layout by
 * id, and nulls them again on unbind. The Binding keeps its target only until its first unbind,
 * and a second call throws.
 */
package com.taltevik.b2c.activity;

import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.taltevik.b2c.R;

public class EvaluateSubmitActivity$$ViewBinder<T extends EvaluateSubmitActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new Binding<>(target, finder, source);
  }

  protected static class Binding<T extends EvaluateSubmitActivity> implements Unbinder {
    protected T target;

    protected Binding(T target, Finder finder, Object source) {
      this.target = target;

      target.lv_container = finder.findRequiredViewAsType(source, R.id.lv_container, "field 'lv_container'", ListView.class);
      target.tvSubmit = finder.findRequiredViewAsType(source, R.id.tv_submit, "field 'tvSubmit'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Clearing the target reference last is what makes a repeated unbind fail here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.lv_container = null;
      target.tvSubmit = null;

      this.target = null;
    }
  }
}
