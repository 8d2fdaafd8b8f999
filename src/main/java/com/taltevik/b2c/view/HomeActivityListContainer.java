package com.taltevik.b2c.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 包住横向滑动商品列表的容器，处理与外层纵向滚动页面、ViewPager的滑动冲突。
 * From the touch down the page's scroll view and the parent pager are told not to intercept, so
 * a sideways drag scrolls the list; once the drag turns out to be vertical the scroll view may
 * take it again. Without the two set it passes touches on unchanged.
 */
public class HomeActivityListContainer extends FrameLayout {

    private final int touchSlop;
    private ViewGroup slideConflictContainer;
    private ViewPager parentViewPager;
    private float downX;
    private float downY;

    public HomeActivityListContainer(Context context) {
        this(context, null);
    }

    public HomeActivityListContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeActivityListContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public HomeActivityListContainer setSlideConflictContainer(ViewGroup slideConflictContainer) {
        this.slideConflictContainer = slideConflictContainer;
        return this;
    }

    public void setParentViewPager(ViewPager parentViewPager) {
        this.parentViewPager = parentViewPager;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                disallowParentsIntercept(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                if (dy > touchSlop && dy > dx) {
                    disallowParentsIntercept(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                disallowParentsIntercept(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void disallowParentsIntercept(boolean disallow) {
        if (slideConflictContainer != null) {
            slideConflictContainer.requestDisallowInterceptTouchEvent(disallow);
        }
        if (parentViewPager != null) {
            parentViewPager.requestDisallowInterceptTouchEvent(disallow);
        }
    }
}
