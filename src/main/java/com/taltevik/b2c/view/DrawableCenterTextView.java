/*
 * Centres the left icon and the text together as one block. The view draws at start gravity, and
 * onDraw measures the icon plus padding plus text and shifts the canvas right by half the leftover
 * width before the normal drawing runs.
 */
package com.taltevik.b2c.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 左侧图标与文字作为一个整体水平居中的TextView（如首页搜索框的放大镜加提示文字）。
 * The text is laid out from the start and the canvas is shifted by half the free width.
 */
public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context) {
        this(context, null);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Start gravity is needed because the shift in onDraw assumes the content begins at the
        // left padding; centre gravity would centre it twice.
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The whole text is measured as a single line of the current paint.
        float bodyWidth = getPaint().measureText(getText().toString());
        // Index 0 of getCompoundDrawables is the left drawable. The top, right and bottom
        // drawables are not counted in the width.
        Drawable left = getCompoundDrawables()[0];
        if (left != null) {
            bodyWidth += left.getIntrinsicWidth() + getCompoundDrawablePadding();
        }
        float free = getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth;
        canvas.save();
        // With a 300px width, 20px padding on each side and a 100px body, free is 160 and the
        // shift is 80. The max keeps content wider than the box from being shifted left.
        canvas.translate(Math.max(0, free) / 2, 0);
        super.onDraw(canvas);
        canvas.restore();
    }
}
