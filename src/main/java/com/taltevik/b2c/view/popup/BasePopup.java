/*
 * Base for bottom sheets shown as a full-width PopupWindow over an activity. The constructor
 * inflates the subclass layout and then calls bindViews and initListeners before the subclass
 * constructor body runs, so subclasses fill in their data afterwards. The host window is dimmed
 * from construction until the popup is dismissed.
 */
package com.taltevik.b2c.view.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.taltevik.b2c.R;

public abstract class BasePopup implements PopupWindow.OnDismissListener {
	protected Activity activity;
	private PopupWindow popupWindow;

	/**
	 * Runs before the subclass field initializers, so fields assigned in bindViews must have no
	 * initializer or they would be reset once super returns.
	 */
	BasePopup(Activity activity) {
		this.activity = activity;
		View view = LayoutInflater.from(activity).inflate(getLayoutResId(), null);

		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		bindViews(view);
		initListeners();

		// Dimming is applied here at construction rather than in show; onDismiss restores full
		// alpha and clears the dim flag.
		setWindowAlpha(0.3f, false);
		popupWindow.setAnimationStyle(R.style.popWindow_anim_style);
		// A transparent background drawable, together with the focusable and outside-touchable
		// flags set in show, lets the window close on an outside touch.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x0000));
		popupWindow.setOnDismissListener(this);
	}

	@Override
	public void onDismiss() {
		setWindowAlpha(1f, true);
	}

	public void show(View parent) {
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		// Anchored at the bottom of the parent's window; being focusable lets the popup take key
		// events such as back.
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	void dismiss() {
		popupWindow.dismiss();
	}

	private void setWindowAlpha(float value, boolean dismiss) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = value;
		if (dismiss)
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		else
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		activity.getWindow().setAttributes(lp);
	}

	protected abstract int getLayoutResId();

	protected abstract void bindViews(View root);

	protected abstract void initListeners();
}
