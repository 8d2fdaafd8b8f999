package com.taltevik.b2c.view.SmartTabLayoutView;

import android.support.v4.view.MarginLayoutParamsCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;

/**
 * Edge arithmetic for the tab views of SmartTabLayout, in the layout direction: in RTL the start
 * edge of a tab is its right side and the end edge its left side.
 */
final class TabUtils {

    private TabUtils() {
    }

    static boolean isLayoutRtl(View v) {
        return ViewCompat.getLayoutDirection(v) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    /**
     * The x of the tab's start side. With withoutPadding the start padding is skipped, so the
     * result is where the tab's content begins.
     */
    static int getStart(View v, boolean withoutPadding) {
        if (v == null) {
            return 0;
        }
        if (isLayoutRtl(v)) {
            return withoutPadding ? v.getRight() - ViewCompat.getPaddingStart(v) : v.getRight();
        }
        return withoutPadding ? v.getLeft() + ViewCompat.getPaddingStart(v) : v.getLeft();
    }

    /**
     * The x of the tab's end side, or of its content's end with withoutPadding.
     */
    static int getEnd(View v, boolean withoutPadding) {
        if (v == null) {
            return 0;
        }
        if (isLayoutRtl(v)) {
            return withoutPadding ? v.getLeft() + ViewCompat.getPaddingEnd(v) : v.getLeft();
        }
        return withoutPadding ? v.getRight() - ViewCompat.getPaddingEnd(v) : v.getRight();
    }

    /**
     * The x where the tab's slot starts: its start side moved out by its start margin.
     */
    static int getStartEdge(View v) {
        if (v == null) {
            return 0;
        }
        int marginStart = getMarginStart(v);
        return isLayoutRtl(v) ? v.getRight() + marginStart : v.getLeft() - marginStart;
    }

    /**
     * The distance from getStartEdge to the end of the tab's slot: both margins plus the width.
     * A divider at start edge + end offset sits on the border to the next tab.
     */
    static int getEndOffset(View v) {
        if (v == null) {
            return 0;
        }
        return getMarginStart(v) + v.getWidth() + getMarginEnd(v);
    }

    private static int getMarginStart(View v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        return lp instanceof ViewGroup.MarginLayoutParams
                ? MarginLayoutParamsCompat.getMarginStart((ViewGroup.MarginLayoutParams) lp) : 0;
    }

    private static int getMarginEnd(View v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        return lp instanceof ViewGroup.MarginLayoutParams
                ? MarginLayoutParamsCompat.getMarginEnd((ViewGroup.MarginLayoutParams) lp) : 0;
    }
}
