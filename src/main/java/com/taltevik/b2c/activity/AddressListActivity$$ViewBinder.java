/*
 * Binds the address list screen's list, new-address button and empty-state views onto an
 * AddressListActivity, and clears them again. bind returns a holder whose constructor looks up
 * each view by id through the Finder and writes it into the activity's fields. unbind nulls those
 * same seven fields and then drops the target, so each holder can be unbound only once.
 */
package com.taltevik.b2c.activity;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.taltevik.b2c.R;

public class AddressListActivity$$ViewBinder<T extends AddressListActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new AddressListBinder<>(target, finder, source);
  }

  protected static class AddressListBinder<T extends AddressListActivity> implements Unbinder {
    protected T target;

    protected AddressListBinder(T target, Finder finder, Object source) {
      this.target = target;

      // Each lookup is required, so the layout must contain every one of these ids for binding to
      // succeed.
      target.listAddress = finder.findRequiredViewAsType(source, R.id.listAddress, "field 'listAddress'", ListView.class);
      target.tvNewAddress = finder.findRequiredViewAsType(source, R.id.tvNewAddress, "field 'tvNewAddress'", TextView.class);
      // layoutEmpty is declared as a plain View, so it needs no type conversion, unlike the other
      // fields.
      target.layoutEmpty = finder.findRequiredView(source, R.id.layout_empty, "field 'layoutEmpty'");
      target.imgEmpty = finder.findRequiredViewAsType(source, R.id.img_empty, "field 'imgEmpty'", ImageView.class);
      target.tvEmptyTitle = finder.findRequiredViewAsType(source, R.id.txt_empty_title, "field 'tvEmptyTitle'", TextView.class);
      target.tvEmptyContent = finder.findRequiredViewAsType(source, R.id.txt_empty_content, "field 'tvEmptyContent'", TextView.class);
      target.tvEmptyAction = finder.findRequiredViewAsType(source, R.id.txt_empty_action, "field 'tvEmptyAction'", TextView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // The target is nulled at the end of unbind, so a second call reaches this throw instead of
      // clearing fields on an activity it no longer holds.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.listAddress = null;
      target.tvNewAddress = null;
      target.layoutEmpty = null;
      target.imgEmpty = null;
      target.tvEmptyTitle = null;
      target.tvEmptyContent = null;
      target.tvEmptyAction = null;

      // Dropping the reference lets the activity be released even while this holder is still
      // referenced.
      this.target = null;
    }
  }
}
