/*
 * An ImageView that draws its image as usual and then strokes a light grey rectangle around the
 * view's full bounds. The stroke width is set once in the constructor from the screen density.
 */
package com.taltevik.b2c.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 带细边框的图片，用于商品缩略图：图片上画一圈1dp的浅灰边框。
 */
public class BorderImageView extends ImageView {

    private final Paint borderPaint = new Paint();

    public BorderImageView(Context context) {
        this(context, null);
    }

    public BorderImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFFE5E5E5);
        // One density unit is 1dp in pixels. The max keeps the border at least 1px wide on screens
        // with density below 1.
        borderPaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so the border sits on top of it. With density 2 the stroke is
        // 2px, half is 1, and the rectangle runs from 1 to width-1.
        super.onDraw(canvas);
        // The stroke is centred on the rectangle, so it is inset by half its width to stay inside.
        float half = borderPaint.getStrokeWidth() / 2;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
    }
}
