/*
 * Fills FeedbackActivity's three view fields from the layout and clears them again. The
 * FeedbackBinding constructor looks up each required view by id, checks it against the expected
 * widget class and assigns it straight into the package-visible fields. unbind sets those fields
 * back to null and drops the target, so the activity must not use them after unbinding, and a
 * second unbind throws IllegalStateException.
 */
package com.taltevik.b2c.activity;

import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.taltevik.b2c.R;

public class FeedbackActivity$$ViewBinder<T extends FeedbackActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    return new FeedbackBinding<>(target, finder, source);
  }

  protected static class FeedbackBinding<T extends FeedbackActivity> implements Unbinder {
    protected T target;

    protected FeedbackBinding(T target, Finder finder, Object source) {
      this.target = target;

      // Each lookup fails with the quoted field description if the id is missing or the view has a
      // different type.
      target.edtContent = finder.findRequiredViewAsType(source, R.id.edt_content, "field 'edtContent'", EditText.class);
      target.edtMobile = finder.findRequiredViewAsType(source, R.id.et_feed_back_mobile, "field 'edtMobile'", EditText.class);
      target.tv_feedback_num = finder.findRequiredViewAsType(source, R.id.tv_feedback_num, "field 'tv_feedback_num'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.edtContent = null;
      target.edtMobile = null;
      target.tv_feedback_num = null;

      this.target = null;
    }
  }
}
