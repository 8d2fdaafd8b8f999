/*
 * A Scroller whose startScroll multiplies each requested duration by a settable factor (default 1)
 * and truncates the result to int, so a factor of 2.5 turns a 200 ms scroll into 500 ms.
 */
package com.taltevik.b2c.view;

import android.content.Context;
import android.widget.Scroller;

public class DurationScaledScroller extends Scroller {

    private double durationScale = 1;

    public DurationScaledScroller(Context context) {
        super(context);
    }

    public void setDurationScale(double scale) {
        durationScale = scale;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, (int)(durationScale * duration));
    }
}
