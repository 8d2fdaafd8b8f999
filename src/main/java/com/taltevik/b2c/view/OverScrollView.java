/*
 * A ScrollView that lets its first child be dragged past the top or bottom edge and then springs
 * it back. onLayout records the child's laid-out rectangle as its home position.
 * dispatchTouchEvent watches each gesture before handing it to ScrollView: on down it records
 * whether the content is at an edge, and on move past that edge it re-lays out the child offset by
 * half the finger travel. On up it animates the child back and resets the flags. Normal scrolling
 * still runs, because every event is passed on to the superclass.
 */
package com.taltevik.b2c.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * 过度滚动ScrollView
 */
public class OverScrollView extends ScrollView {

    //定义contentView
    private View contentView;

    //保存contentView原始位置

    private Rect contentRect = new Rect();

    //是否可下拉、是否可上拉、是否已被拉动

    private boolean atTop = false, atBottom = false, pulled = false;

    //记录刚刚触摸的位置
    private float touchStartY;

    public OverScrollView(Context context) {
        super(context);
    }

    public OverScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (getChildCount() > 0) {
            // Only the first child is moved; with no child, touches pass through untouched.
            contentView = getChildAt(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (contentView != null) {
            // Saved after every layout so that the drag and the release both measure from the
            // child's normal position.
            contentRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (contentView == null) {
            return super.dispatchTouchEvent(ev);
        } else {
            //当contentView不为空时，对ScrollView的子View进行处理

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //手指刚按下的位置

                    atTop = isAtTop();
                    atBottom = isAtBottom();
                    touchStartY = ev.getY();
                    break;

                case MotionEvent.ACTION_MOVE:

                    // While the content is in the middle, the start point keeps moving with the
                    // finger, so the pull distance counts only from where an edge is reached.
                    if (!atTop && !atBottom) {
                        //如果不是在顶端或者底端
                        touchStartY = ev.getY();
                        atTop = isAtTop();
                        atBottom = isAtBottom();
                        break;
                    }

                    //根据按下时所在的位置进行下一步操作

                    int yDistance = (int) (ev.getY() - touchStartY);
                    //当yDistance大于0，手指向下滑动，此时向下拉动


                    boolean shouldMove = yDistance > 0 && atTop
                            || yDistance < 0 && atBottom
                            || atTop && atBottom;

                    // Content shorter than the view counts as both top and bottom, so it can be
                    // pulled either way. For example, a 40px drag moves the content by 20px.
                    if (shouldMove) {
                        //内容位移为手指位移的一半
                        final int newEventDistance = (int) (yDistance * 0.5f);
                        contentView.layout(contentRect.left, contentRect.top + newEventDistance, contentRect.right, contentRect.bottom + newEventDistance);
                        pulled = true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    //手指离开屏幕，回到原来的位置
                    if (pulled) {
                        // The animation starts before the child is laid out back home, so it
                        // visually slides from the pulled offset over 300ms. Its deltas match the
                        // offset when contentRect.top is 0.
                        TranslateAnimation animation = new TranslateAnimation(0, 0, contentView.getTop(), contentRect.top);
                        animation.setDuration(300);
                        contentView.startAnimation(animation);
                        contentView.layout(contentRect.left, contentRect.top, contentRect.right, contentRect.bottom);
                        //恰好是在还原了之后再将两个判断条件改为默认值，否则不能实现顶端和底部的判断了
                        atTop = false;
                        atBottom = false;
                        pulled = false;
                    }
                    break;

            }
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * 判断是否可以下拉
     */
    private boolean isAtTop() {
        // True at scroll 0, and also whenever the content is shorter than the visible height plus
        // the scroll.
        return getScrollY() == 0 || contentView.getHeight() < getHeight() + getScrollY();
    }

    /**
     * 判断是否已滚动到底部
     */
    private boolean isAtBottom() {
        // For example, content 1000 tall, view 600 tall and scrollY 400 give 1000 <= 1000, which
        // is true.
        return (contentView.getHeight() <= getHeight() + getScrollY());
    }
}
