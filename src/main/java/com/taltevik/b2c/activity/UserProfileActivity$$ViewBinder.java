/*
 * Connects UserProfileActivity's annotated fields and its onClick handler to the views of the
 * inflated layout. bind hands the work to a Binding. The Binding's constructor looks up each view
 * by id, stores it in the target's field and attaches click listeners that forward to
 * target.onClick. unbind reverses this: it nulls the fields, detaches the listeners and drops the
 * target, so it can run only once per bind.
 */
package com.taltevik.b2c.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.taltevik.b2c.R;

public class UserProfileActivity$$ViewBinder<T extends UserProfileActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new Binding<>(target, finder, source);
  }

  protected static class Binding<T extends UserProfileActivity> implements Unbinder {
    protected T target;

    /**
     * The three clickable views are kept here, apart from the target's fields, because unbind must
     * clear their listeners. tv_modify_avatar has no field on the target at all.
     */
    private View imgAvatarView;

    private View tvBirthdayView;

    private View tvModifyAvatarView;

    /**
     * Each lookup is required: a missing id makes the lookup throw, and the quoted description
     * names the field or method in that message. The views must already be in the activity's
     * hierarchy, so setContentView has to run before binding.
     */
    protected Binding(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      target.tvUsername = finder.findRequiredViewAsType(source, R.id.tv_username, "field 'tvUsername'", TextView.class);
      view = finder.findRequiredView(source, R.id.img_avatar, "field 'imgAvatar' and method 'onClick'");
      target.imgAvatar = (ImageView) finder.castView(view, R.id.img_avatar, "field 'imgAvatar'");
      imgAvatarView = view;
      // DebouncingOnClickListener ignores a second click that arrives in quick succession, so a
      // fast double tap reaches onClick once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_select_birthday, "field 'tvBirthday' and method 'onClick'");
      target.tvBirthday = (TextView) finder.castView(view, R.id.tv_select_birthday, "field 'tvBirthday'");
      tvBirthdayView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
      target.etNickname = finder.findRequiredViewAsType(source, R.id.et_nickname, "field 'etNickname'", EditText.class);
      target.radioGroup = finder.findRequiredViewAsType(source, R.id.sex_radio_group, "field 'radioGroup'", RadioGroup.class);
      target.rbMale = finder.findRequiredViewAsType(source, R.id.rb_male, "field 'rbMale'", RadioButton.class);
      target.rbFemale = finder.findRequiredViewAsType(source, R.id.rb_female, "field 'rbFemale'", RadioButton.class);
      view = finder.findRequiredView(source, R.id.tv_modify_avatar, "method 'onClick'");
      tvModifyAvatarView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind throws here, since the last step of the first one nulls target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tvUsername = null;
      target.imgAvatar = null;
      target.tvBirthday = null;
      target.etNickname = null;
      target.radioGroup = null;
      target.rbMale = null;
      target.rbFemale = null;

      imgAvatarView.setOnClickListener(null);
      imgAvatarView = null;
      tvBirthdayView.setOnClickListener(null);
      tvBirthdayView = null;
      tvModifyAvatarView.setOnClickListener(null);
      tvModifyAvatarView = null;

      this.target = null;
    }
  }
}
