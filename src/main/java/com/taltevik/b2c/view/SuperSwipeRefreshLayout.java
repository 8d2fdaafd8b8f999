/*
 * Hosts one scrollable content view plus an optional header, and moves both down together as the
 * user pulls the content down past its top. onInterceptTouchEvent watches each gesture and takes
 * it over once the finger has moved down more than the touch slop, then onTouchEvent turns the
 * finger travel into currentOffset through setOffset. On release, animateOffsetTo either parks the
 * pair at the refresh height or brings them back to 0. The listener hears the pull distance and
 * each crossing of the refresh height while dragging, and hears onRefresh on a release past that
 * height.
 */
package com.taltevik.b2c.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

/**
 * 下拉刷新容器：包住一个可滚动的内容View，内容已在顶部时下拉，内容随手指下移并露出上方的header。
 * Pulled past the header's height (at least 64dp) and released, it stays open at that height,
 * calls onRefresh, and closes again on setRefreshing(false). While disabled (setEnabled(false))
 * or refreshing it leaves every touch to the content.
 */
public class SuperSwipeRefreshLayout extends ViewGroup {

    /**
     * The content moves half as far as the finger.
     */
    private static final float DRAG_RATE = 0.5F;
    /**
     * Length in milliseconds of every offset animation, both opening to the refresh height and
     * closing to 0.
     */
    private static final int ANIMATE_DURATION = 300;

    /**
     * Distance in pixels the finger must travel downward before a gesture counts as a pull, so
     * small taps and jitters still reach the content.
     */
    private final int touchSlop;
    /**
     * 64dp in pixels; the refresh height is never below this, even with no header or a shorter
     * one.
     */
    private final int defaultThreshold;
    private View headerView;
    /**
     * Cached content view; getTarget searches again when it is null or no longer a child of this
     * layout.
     */
    private View target;
    private OnPullRefreshListener listener;
    private boolean refreshing;
    /**
     * True from the moment a downward move passes the slop until the gesture ends; while true
     * onInterceptTouchEvent claims the gesture.
     */
    private boolean beingDragged;
    /**
     * Last crossing state sent to onPullEnable, so the listener hears only changes and not every
     * move.
     */
    private boolean pullEnable;
    /**
     * Pointer id whose y drives the pull; -1 when no gesture is tracked.
     */
    private int activePointerId = -1;
    /**
     * y of the finger at ACTION_DOWN, used only to test the slop.
     */
    private float initialDownY;
    /**
     * y at which the offset counts as 0; the offset is (finger y − initialMotionY) × DRAG_RATE.
     */
    private float initialMotionY;
    /**
     * How far the content is moved down; the header sits right above it.
     */
    private int currentOffset;
    /**
     * Offset animation currently running, kept so a new animation or a new drag can cancel it
     * first.
     */
    private ValueAnimator offsetAnimator;

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        defaultThreshold = (int) (64 * getResources().getDisplayMetrics().density);
    }

    /**
     * Replaces the view shown above the content while pulling. It spans the width and keeps its
     * own height.
     */
    public void setHeaderView(View header) {
        // Passing null or the current header changes nothing.
        if (header == null || header == headerView) {
            return;
        }
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        // The header is added as a child, so getTarget must skip it when it looks for the content.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * true opens the header at the refresh height without calling onRefresh; false closes it.
     */
    public void setRefreshing(boolean refreshing) {
        // While refreshing is true both touch handlers return false straight away, so the content
        // keeps all touches until this is called with false.
        this.refreshing = refreshing;
        animateOffsetTo(refreshing ? getRefreshThreshold() : 0);
    }

    private View getTarget() {
        // The content is the first child that is not the header, e.g. with children [content,
        // header] or [header, content] it is content either way.
        if (target == null || target.getParent() != this) {
            target = null;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != headerView) {
                    target = child;
                    break;
                }
            }
        }
        return target;
    }

    private int getRefreshThreshold() {
        // The header's natural height from onMeasure, raised to at least 64dp; e.g. a 40dp header
        // gives 64dp and a 90dp header gives 90dp.
        return headerView == null ? defaultThreshold : Math.max(headerView.getMeasuredHeight(), defaultThreshold);
    }

    private boolean canChildScrollUp() {
        View content = getTarget();
        // If the content can still scroll toward its top, the gesture is a scroll of the content
        // and not a pull.
        return content != null && content.canScrollVertically(-1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout takes its own size from the specs; the children are then fitted to that size
        // minus padding.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        View content = getTarget();
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (headerView != null) {
            // Width is forced to the content width and height is unspecified, so the header
            // measures to its natural height, which getRefreshThreshold then uses.
            headerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        // Layout puts the content currentOffset below the padded top, so a relayout during a pull
        // or refresh keeps the moved position.
        int top = getPaddingTop() + currentOffset;
        View content = getTarget();
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        if (headerView != null) {
            // The header's bottom edge meets the content's top, so at offset 0 it sits wholly
            // above the padded top.
            headerView.layout(left, top - headerView.getMeasuredHeight(),
                    left + headerView.getMeasuredWidth(), top);
        }
    }

    private void setOffset(int offset) {
        // Moves both views by the change only, with offsetTopAndBottom rather than a new layout;
        // e.g. going from 30 to 45 shifts each by 15 pixels.
        int delta = offset - currentOffset;
        currentOffset = offset;
        if (getTarget() != null) {
            // getTarget has just stored the content in target, so the field can be used directly
            // here.
            target.offsetTopAndBottom(delta);
        }
        if (headerView != null) {
            headerView.offsetTopAndBottom(delta);
        }
        invalidate();
    }

    private void animateOffsetTo(int offset) {
        if (offsetAnimator != null) {
            // Cancelling first stops an older animation from setting offsets alongside the new
            // one.
            offsetAnimator.cancel();
        }
        // Starts from wherever the content is now, so a close after a partial pull animates only
        // the remaining distance.
        offsetAnimator = ValueAnimator.ofInt(currentOffset, offset);
        offsetAnimator.setDuration(ANIMATE_DURATION);
        offsetAnimator.setInterpolator(new DecelerateInterpolator());
        offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        offsetAnimator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled, refreshing or while the content can scroll up, no gesture is ever
        // intercepted and the content handles it alone.
        if (!isEnabled() || refreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                initialDownY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int index = ev.findPointerIndex(activePointerId);
                // The tracked pointer is not in this event, so the move cannot be measured and is
                // left to the content.
                if (index < 0) {
                    return false;
                }
                startDragging(ev.getY(index));
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                activePointerId = -1;
                break;
        }
        // Returning true hands the rest of the gesture to onTouchEvent; from then on the content
        // no longer sees it.
        return beingDragged;
    }

    /**
     * Starts a pull once the finger has moved down by more than the touch slop.
     */
    private void startDragging(float y) {
        if (!beingDragged && y - initialDownY > touchSlop) {
            beingDragged = true;
            // Counting from the slop point rather than the down point makes the offset start at 0;
            // e.g. down at y 100 with slop 8, a finger at 140 gives (140 − 108) × 0.5 = 16 pixels.
            initialMotionY = initialDownY + touchSlop;
            // A drag taken over during an animation stops it, so the finger alone sets the offset.
            if (offsetAnimator != null) {
                offsetAnimator.cancel();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Same gate as onInterceptTouchEvent, so a gesture that could not start a pull is never
        // handled here.
        if (!isEnabled() || refreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                initialDownY = ev.getY();
                // A gesture that reaches onTouchEvent from its first event is handled here and
                // still needs the slop before it moves anything.
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(activePointerId);
                if (index < 0) {
                    return false;
                }
                float y = ev.getY(index);
                startDragging(y);
                if (beingDragged) {
                    // Clamped at 0 so moving the finger above its start cannot push the content
                    // above its resting place.
                    int distance = Math.max(0, (int) ((y - initialMotionY) * DRAG_RATE));
                    setOffset(distance);
                    if (listener != null) {
                        listener.onPullDistance(distance);
                    }
                    // Compared against the refresh height on every move; e.g. with a 64dp
                    // threshold onPullEnable(true) comes once when the offset reaches it and
                    // onPullEnable(false) once when it drops back.
                    boolean enable = distance >= getRefreshThreshold();
                    if (enable != pullEnable) {
                        pullEnable = enable;
                        if (listener != null) {
                            listener.onPullEnable(enable);
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                activePointerId = ev.getPointerId(ev.getActionIndex());
                // Resets the zero point so the new finger continues at the current offset; e.g.
                // offset 50 and new finger at y 300 gives initialMotionY 200, still offset 50 at
                // 300.
                initialMotionY = ev.getY(ev.getActionIndex()) - currentOffset / DRAG_RATE;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a real ACTION_UP after a pull that reached the refresh height refreshes; a
                // cancel always closes.
                boolean release = beingDragged && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && currentOffset >= getRefreshThreshold();
                beingDragged = false;
                activePointerId = -1;
                pullEnable = false;
                if (release) {
                    // Animates from the released offset to the refresh height, e.g. from 150 back
                    // to 100, before onRefresh is called.
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    animateOffsetTo(0);
                }
                return false;
        }
        // Returning true keeps the rest of the gesture coming to this layout after ACTION_DOWN.
        return true;
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        int pointerIndex = ev.getActionIndex();
        if (ev.getPointerId(pointerIndex) == activePointerId) {
            // The remaining finger continues the pull from where the content now is.
            int newIndex = pointerIndex == 0 ? 1 : 0;
            activePointerId = ev.getPointerId(newIndex);
            initialMotionY = ev.getY(newIndex) - currentOffset / DRAG_RATE;
        }
    }

    /**
     * While dragging, onPullDistance comes on each move and onPullEnable on each crossing of the
     * refresh height; onRefresh comes once, on a qualifying release.
     */
    public interface OnPullRefreshListener {
        /**
         * The pull was released past the refresh height.
         */
        void onRefresh();

        /**
         * The content is pulled down by distance pixels.
         */
        void onPullDistance(int distance);

        /**
         * true when the pull crosses the refresh height, so a release would refresh; false when
         * it goes back below.
         */
        void onPullEnable(boolean enable);
    }
}
