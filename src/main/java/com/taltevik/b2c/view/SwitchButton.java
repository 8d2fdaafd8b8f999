/*
 * Draws an on/off switch as a rounded track with a round thumb, sized by default to 50×30dp plus
 * padding. The checked state of CompoundButton alone drives the colour and the thumb side; each
 * setChecked redraws it.
 */
package com.taltevik.b2c.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：圆角滑轨加圆形滑块，打开时滑轨为绿色、滑块在右。
 * A tap toggles it (CompoundButton.performClick), and OnCheckedChangeListener hears every change.
 */
public class SwitchButton extends CompoundButton {

    private static final int COLOR_TRACK_ON = 0xFF4CD964;
    private static final int COLOR_TRACK_OFF = 0xFFDDDDDD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Being clickable is what lets a tap reach performClick, which toggles the checked state.
        setClickable(true);
        setFocusable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        // Redraws so the new state shows, whether it came from code or from a tap.
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = (int) (50 * density) + getPaddingLeft() + getPaddingRight();
        int height = (int) (30 * density) + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the 50×30dp default unless the parent fixes or limits the size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        trackRect.set(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // Half the track height makes the ends full semicircles; e.g. a 60px tall track has radius
        // 30.
        float radius = trackRect.height() / 2;
        paint.setColor(isChecked() ? COLOR_TRACK_ON : COLOR_TRACK_OFF);
        canvas.drawRoundRect(trackRect, radius, radius, paint);

        float inset = 2 * getResources().getDisplayMetrics().density;
        // The thumb centre sits one radius in from the chosen end, so the circle lines up with
        // that rounded end.
        float thumbX = isChecked() ? trackRect.right - radius : trackRect.left + radius;
        paint.setColor(Color.WHITE);
        // The thumb radius is 2dp smaller than the track's, leaving a ring of track colour; e.g.
        // radius 30 at density 2 gives a thumb radius of 26.
        canvas.drawCircle(thumbX, trackRect.centerY(), radius - inset, paint);
    }
}
