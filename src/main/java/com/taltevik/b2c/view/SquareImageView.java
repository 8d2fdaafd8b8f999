/*
 * Image view whose measured height is always set equal to its measured width, so it lays out as a
 * square sized by its width.
 */
package com.taltevik.b2c.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Class that deals with making the ImageView square.
 * 
 */
public class SquareImageView extends ImageView {

	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setUp();
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUp();
	}

	public SquareImageView(Context context) {
		super(context);
		setUp();
	}

	private void setUp() {
		// FIT_XY stretches the image to fill the whole square and ignores the image's aspect
		// ratio.
		setScaleType(ScaleType.FIT_XY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		// The height is replaced after normal measuring, so the parent's height constraint has no
		// effect on the final size.
		setMeasuredDimension(width, width);
	}
	
	
}
