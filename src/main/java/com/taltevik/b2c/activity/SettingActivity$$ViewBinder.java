/*
 * Binds the settings screen's views to SettingActivity's fields through ButterKnife and clears
 * them again. bind() creates a ViewBinderImpl, whose constructor looks up each view by id in the
 * source and stores it on the target. The returned Unbinder's unbind() nulls those same fields.
 * The fields set here must match the @BindView fields in SettingActivity. Each lookup is a
 * required one, so a layout missing one of these ids fails at bind time instead of leaving a null
 * field.
 */
package com.taltevik.b2c.activity;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.taltevik.b2c.R;
import com.taltevik.b2c.view.SectionRowView;
import com.taltevik.b2c.view.SwitchButton;

public class SettingActivity$$ViewBinder<T extends SettingActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    return new ViewBinderImpl<>(target, finder, source);
  }

  /**
   * Holds the target only between bind and unbind; a null target marks the bindings as cleared.
   */
  protected static class ViewBinderImpl<T extends SettingActivity> implements Unbinder {
    protected T target;

    protected ViewBinderImpl(final T target, Finder finder, Object source) {
      this.target = target;

      target.switchReceivePushLayout = finder.findRequiredView(source, R.id.switchReceivePushLayout, "field 'switchReceivePushLayout'");
      // The AsType lookups also cast to the given class, so a view of another type under this id
      // fails here; the plain lookups only need a View.
      target.switchReceivePush = finder.findRequiredViewAsType(source, R.id.switchReceivePush, "field 'switchReceivePush'", SwitchButton.class);
      target.layoutClearCache = finder.findRequiredViewAsType(source, R.id.layoutClearCache, "field 'layoutClearCache'", SectionRowView.class);
      target.tvFeedback = finder.findRequiredView(source, R.id.tvFeedback, "field 'tvFeedback'");
      target.txtAbout = finder.findRequiredView(source, R.id.txtAbout, "field 'txtAbout'");
      target.txtHelpCenter = finder.findRequiredView(source, R.id.txtHelpCenter, "field 'txtHelpCenter'");
      target.tvShare = finder.findRequiredView(source, R.id.tv_share, "field 'tvShare'");
      target.layoutCheckUpdate = finder.findRequiredView(source, R.id.layoutCheckUpdate, "field 'layoutCheckUpdate'");
      target.settingPageAppVersion = finder.findRequiredViewAsType(source, R.id.settingPageAppVersion, "field 'settingPageAppVersion'", TextView.class);
      target.settingPageNewVersionIndicator = finder.findRequiredViewAsType(source, R.id.settingPageNewVersionIndicator, "field 'settingPageNewVersionIndicator'", TextView.class);
      target.btnLogout = finder.findRequiredView(source, R.id.btnLogout, "field 'btnLogout'");
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Because target is nulled at the end of unbind, a second unbind() reaches this check and
      // fails loudly instead of doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.switchReceivePushLayout = null;
      target.switchReceivePush = null;
      target.layoutClearCache = null;
      target.tvFeedback = null;
      target.txtAbout = null;
      target.txtHelpCenter = null;
      target.tvShare = null;
      target.layoutCheckUpdate = null;
      target.settingPageAppVersion = null;
      target.settingPageNewVersionIndicator = null;
      target.btnLogout = null;

      // Dropping the reference last releases the activity and arms the check above.
      this.target = null;
    }
  }
}
