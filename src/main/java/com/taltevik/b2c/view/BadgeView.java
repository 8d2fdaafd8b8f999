/*
 * Builds a small red pill-shaped counter label and attaches it to a target view at construction
 * time. The target must already sit in a ViewGroup parent, because the constructor reads that
 * parent to do the swap. Visibility is the only state show and hide change, and GONE means the
 * badge takes no space in the wrapper.
 */
package com.taltevik.b2c.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：红底白字的小圆标，显示在目标View的右上角。
 * The constructor puts the target into a FrameLayout at the target's place in its parent (same
 * index, same layout params) and adds the badge above it. The badge starts hidden.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, View target) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFE4393C);
        // A corner radius of 8dp with a minimum size of 16dp gives a circle for one character and
        // a pill for longer text.
        background.setCornerRadius(8 * density);
        setBackground(background);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setPadding((int) (4 * density), 0, (int) (4 * density), 0);
        setMinWidth((int) (16 * density));
        setMinHeight((int) (16 * density));
        setVisibility(View.GONE);
        // Runs in the constructor, so constructing a second BadgeView for the same target wraps it
        // in one more FrameLayout.
        attachTo(target, (int) (4 * density));
    }

    private void attachTo(View target, int margin) {
        ViewGroup parent = (ViewGroup) target.getParent();
        // The index and layout params are read before removal so that the wrapper can take exactly
        // the target's slot in the parent.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);

        FrameLayout container = new FrameLayout(getContext());
        // The wrapper takes over the target's original params, so the parent positions and sizes
        // it as it did the target.
        parent.addView(container, index, targetParams);
        // Inside the wrapper the target fills the whole frame, keeping the size the parent gave
        // it.
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        badgeParams.topMargin = margin;
        badgeParams.rightMargin = margin;
        // Added after the target, so the badge is drawn on top of it, inset 4dp from the top-right
        // corner.
        container.addView(this, badgeParams);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
