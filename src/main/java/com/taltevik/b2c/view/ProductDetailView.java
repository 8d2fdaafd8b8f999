package com.taltevik.b2c.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 商品详情页的上下两页容器 ("上拉查看图文详情"). Its first child is the upper page, its second the
 * detail page; each is as large as this view and they are stacked, the detail page below the upper
 * one. Pulling up at the end of the upper page (OnPullListener.isHeaderAtBottom) drags both up,
 * pulling down at the top of the detail page (isContentAtTop) drags them back; on release they slide
 * to the nearer page, and a change of page is reported to the OnContentChangeListener: 11 for the
 * upper page, 12 for the detail page.
 */
public class ProductDetailView extends ViewGroup {

    private static final int STATE_UPPER = 11;
    private static final int STATE_DETAIL = 12;
    private static final int ANIMATION_DURATION = 300;

    /**
     * How far both pages are moved up: 0 shows the upper page, getHeight() the detail page.
     */
    public int topOffset;

    private int state = STATE_UPPER;
    private OnContentChangeListener onContentChangeListener;
    private OnPullListener onPullListener;
    private ValueAnimator animator;

    private int touchSlop;
    private float downY;
    private float pullStartY;
    private int pullStartOffset;
    private boolean pulling;

    public interface OnContentChangeListener {
        void onContentChange(int state);
    }

    public interface OnPullListener {
        boolean isHeaderAtBottom(MotionEvent event);

        boolean isContentAtTop(MotionEvent event);
    }

    public ProductDetailView(Context context) {
        this(context, null);
    }

    public ProductDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnContentChangeListener(OnContentChangeListener listener) {
        onContentChangeListener = listener;
    }

    public void setOnPullListener(OnPullListener listener) {
        onPullListener = listener;
    }

    /**
     * Slides the pages to the given offset, held between 0 (upper page) and getHeight() (detail
     * page).
     */
    public void animateTo(int offset) {
        int target = Math.max(0, Math.min(getHeight(), offset));
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(topOffset, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    onSettled();
                }
            }
        });
        animator.start();
    }

    private void setOffset(int offset) {
        topOffset = Math.max(0, Math.min(getHeight(), offset));
        scrollTo(0, topOffset);
    }

    // Reports the page only when it differs from the one shown before.
    private void onSettled() {
        int newState = getHeight() > 0 && topOffset >= getHeight() ? STATE_DETAIL : STATE_UPPER;
        if (newState != state) {
            state = newState;
            if (onContentChangeListener != null) {
                onContentChangeListener.onContentChange(state);
            }
        }
    }

    private boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, i * height, width, (i + 1) * height);
        }
        // the detail page stays in view when the height changes
        if (state == STATE_DETAIL && !pulling && !isAnimating()) {
            setOffset(height);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && onPullListener != null && !isAnimating()) {
                    float dy = ev.getY() - downY;
                    if (state == STATE_UPPER && dy < -touchSlop && onPullListener.isHeaderAtBottom(ev)
                            || state == STATE_DETAIL && dy > touchSlop && onPullListener.isContentAtTop(ev)) {
                        pulling = true;
                        pullStartY = ev.getY();
                        pullStartOffset = topOffset;
                        // the page under the finger gives up this gesture
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (pulling) {
                    setOffset(pullStartOffset + (int) (pullStartY - ev.getY()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    // a pull over a sixth of the height turns the page, a shorter one springs back
                    if (Math.abs(topOffset - pullStartOffset) > getHeight() / 6) {
                        animateTo(state == STATE_UPPER ? getHeight() : 0);
                    } else {
                        animateTo(pullStartOffset);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
