/*
 * Wires the two navigation buttons of EvaluateSuccessActivity to its onClick method and later
 * detaches them. bind creates an EvaluateSuccessBinding. Its constructor looks up each required
 * view in the source, keeps a reference to it and installs a debouncing click listener that passes
 * the clicked view to target.onClick. unbind clears both listeners, both references and then the
 * target, so a second unbind call throws IllegalStateException.
 */
package com.taltevik.b2c.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.taltevik.b2c.R;

public class EvaluateSuccessActivity$$ViewBinder<T extends EvaluateSuccessActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    return new EvaluateSuccessBinding<>(target, finder, source);
  }

  protected static class EvaluateSuccessBinding<T extends EvaluateSuccessActivity> implements Unbinder {
    protected T target;

    /**
     * Kept only so unbind can remove the listener again, because the activity has no field for
     * these views.
     */
    private View backToHomeView;

    private View backToOrderView;

    protected EvaluateSuccessBinding(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // findRequiredView fails with the given description if the id is missing, so both
      // back_to_home and back_to_order must exist in the layout before bind is called.
      view = finder.findRequiredView(source, R.id.back_to_home, "method 'onClick'");
      backToHomeView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.back_to_order, "method 'onClick'");
      backToOrderView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }

    @Override
    public void unbind() {
      // target doubles as the bound flag: null means unbind has already run.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      backToHomeView.setOnClickListener(null);
      backToHomeView = null;
      backToOrderView.setOnClickListener(null);
      backToOrderView = null;

      target = null;
    }
  }
}
