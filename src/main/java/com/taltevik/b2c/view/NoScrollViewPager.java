/*
 * A ViewPager whose swipe paging can be switched off with setCanScroll. When it is off, the pager
 * neither intercepts nor consumes touches, so child views receive them. An
 * IllegalArgumentException thrown by the superclass touch handling is logged and swallowed, and
 * the touch is reported as unhandled.
 */
package com.taltevik.b2c.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.util.MotionActionNames;

public class NoScrollViewPager extends ViewPager {
    /**
     * Starts true, so the pager behaves like a normal ViewPager until setCanScroll(false) is
     * called.
     */
    private boolean scrollEnabled = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置其是否能滑动换页
     *
     * @param canScroll false 不能换页， true 可以滑动换页
     */
    public void setCanScroll(boolean canScroll) {
        this.scrollEnabled = canScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // Returning false here leaves the touch unconsumed, so the pager never starts a drag.
            if (!scrollEnabled) {
                return false;
            }

            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            // The exception is logged only, and the method falls through to return false.
            Logger.logWarn("trace_touch1", ex.getMessage(), ex);
        }

        return false;
    }

    /*
     * 不能滚动时不拦截触摸事件，交给子View处理
     * @see android.support.v4.view.ViewPager#onInterceptTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // This false is also what is returned if the superclass throws.
        boolean isIntercept = false;
        Logger.logVerbose("trace_touch1", "NoScrollViewPager onInterceptTouchEvent ev = "
                + MotionActionNames.getActionName(ev.getAction()) + " scroll =" + scrollEnabled);
        try {
            if (!scrollEnabled) {
                isIntercept = false;
            } else {
                isIntercept = super.onInterceptTouchEvent(ev);
            }

            Logger.logVerbose("trace_touch1", "NoScrollViewPager onInterceptTouchEvent ev = "
                    + MotionActionNames.getActionName(ev.getAction()) + " intercept =" + isIntercept + " scroll =" + scrollEnabled);
        } catch (IllegalArgumentException ex) {
            Logger.logWarn("trace_touch1", ex.getMessage(), ex);
        }

        return isIntercept;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Programmatic page changes still work when swiping is disabled, because the flag is not
        // checked here.
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }
}
