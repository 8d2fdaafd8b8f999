/*
 * Restyles each tab that the parent strip builds in notifyDataSetChanged, one createTabView call
 * per page title, into a large bold first line and a small second line; the parent's
 * updateTabStyles still sets the colours afterwards.
 */
package com.taltevik.b2c.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * PagerSlidingTabStrip whose titles have two lines, e.g. "10:00\n抢购中" from the rush-hall
 * groups: the first line is large and bold, the second small.
 */
public class PagerLazySlidingTabStrip extends PagerSlidingTabStrip {

    public PagerLazySlidingTabStrip(Context context) {
        super(context);
    }

    public PagerLazySlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerLazySlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected TextView createTabView(CharSequence title) {
        TextView tab = super.createTabView(title);
        String text = title == null ? "" : title.toString();
        // The split is at the first newline: for "AB\ncd" lineEnd is 2, so "AB" gets 16sp bold and
        // "\ncd" gets 12sp; with no newline the whole title is 16sp bold and the 12sp span is
        // empty.
        int lineEnd = text.indexOf('\n');
        if (lineEnd < 0) {
            lineEnd = text.length();
        }
        SpannableString styled = new SpannableString(text);
        styled.setSpan(new AbsoluteSizeSpan(16, true), 0, lineEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, lineEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        styled.setSpan(new AbsoluteSizeSpan(12, true), lineEnd, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tab.setText(styled);
        tab.setMaxLines(2);
        return tab;
    }
}
