/*
 * Draws eight dots around a ring and animates which dot is brightest. A repeating ValueAnimator
 * supplies a head index, onDraw fades every other dot by its distance behind the head, and
 * invalidate is called only when the index changes. The animator is the only running state. It is
 * created when the view is attached to a window and cancelled on detach or clearAnimation, and
 * startSpinning cancels any old animator first, so at most one runs at a time.
 */
package com.taltevik.b2c.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 加载中的转圈动画：一圈八个圆点，亮点沿圆周转动，后面的点逐渐变淡。
 * It spins while attached to a window; clearAnimation (LoadingDialog's dismiss) stops it, and the
 * next attach starts it again.
 */
public class AVLoadingIndicatorView extends View {

    private static final int DOT_COUNT = 8;
    /**
     * Opaque ARGB colour. Each dot's alpha is set separately before it is drawn.
     */
    private static final int COLOR = 0xFFE4393C;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 40dp converted to pixels; the preferred size of the content box when the parent does not fix
     * one.
     */
    private final int defaultSize;
    private ValueAnimator animator;
    /**
     * The brightest dot; the others fade behind it.
     */
    private int headIndex;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        defaultSize = (int) (40 * getResources().getDisplayMetrics().density);
        paint.setColor(COLOR);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize takes the 40dp-plus-padding wish unless the parent's measure spec forces or
        // caps the size.
        setMeasuredDimension(resolveSize(defaultSize + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(defaultSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + width / 2;
        float cy = getPaddingTop() + height / 2;
        // The geometry fits inside the smaller content side. With a 40px box, outer is 20, each
        // dot's radius is 4, and the ring radius is 16, so the outer edge of each dot just touches
        // the box.
        float outer = Math.min(width, height) / 2;
        float dotRadius = outer / 5;
        float ringRadius = outer - dotRadius;
        for (int i = 0; i < DOT_COUNT; i++) {
            // Steps behind the head: 0 is fully opaque, the one just ahead of it the faintest.
            int behind = (headIndex - i + DOT_COUNT) % DOT_COUNT;
            // The alpha drops by 200/8 = 25 per step behind the head: the head is drawn at 255 and
            // the dot seven steps behind at 255 - 175 = 80.
            paint.setAlpha(255 - behind * 200 / DOT_COUNT);
            // Subtracting a quarter turn puts dot 0 at the top. Because screen y grows downward,
            // increasing i goes clockwise.
            double angle = 2 * Math.PI * i / DOT_COUNT - Math.PI / 2;
            canvas.drawCircle(cx + (float) (ringRadius * Math.cos(angle)),
                    cy + (float) (ringRadius * Math.sin(angle)), dotRadius, paint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startSpinning();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopSpinning();
        super.onDetachedFromWindow();
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        stopSpinning();
    }

    private void startSpinning() {
        // Cancelling first stops a second attach from leaving an earlier animator still running.
        stopSpinning();
        // The value runs from 0 to 8 over 800ms, which is 100ms per dot. The final value 8 is
        // folded back to 0 by the modulo in the listener.
        animator = ValueAnimator.ofInt(0, DOT_COUNT);
        animator.setDuration(800);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int index = (Integer) animation.getAnimatedValue() % DOT_COUNT;
                // Redrawing only when the head moves keeps the view to about eight redraws per
                // turn instead of one per animation frame.
                if (index != headIndex) {
                    headIndex = index;
                    invalidate();
                }
            }
        });
        animator.start();
    }

    private void stopSpinning() {
        if (animator != null) {
            animator.cancel();
            // Clearing the field makes repeated stop calls harmless and lets startSpinning create
            // a fresh animator.
            animator = null;
        }
    }
}
