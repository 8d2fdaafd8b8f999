/*
 * Fills the view with one color, then paints a second-colored dome rising from the bottom edge
 * into the lowest fifth.
 */
package com.taltevik.b2c.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class MyBackground extends View {

    public MyBackground(Context context) {
        super(context);
    }
    public MyBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public MyBackground(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        RectF rectF1 = new RectF(0,0,getWidth(),getHeight());
        paint.setColor(Color.parseColor("#F7F2E7"));
        canvas .drawRect(rectF1,paint);
        // The oval runs from 4/5 of the height down to 6/5, so its upper half sits in the bottom
        // fifth; for example, height 500 gives 400 to 600.
        RectF rectF = new RectF(0,getHeight()*4/5,getWidth(),getHeight()+getHeight()/5);//背景为白色弧形的矩形区域
        paint.setColor(Color.parseColor("#F4F4F4"));
        // Sweeping -180 from 0 degrees goes counter-clockwise over the top of the oval, and the
        // default fill style fills that half as a chord segment.
        canvas.drawArc(rectF,0,-180,false,paint); //绘制白色的弧线
    }
}
