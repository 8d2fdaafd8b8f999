package com.taltevik.b2c.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 商品详情上半页的ScrollView. Its first child is a LinearLayout holding the upper page; the
 * activity compares its scroll against that child's height to tell when the page is at its end.
 */
public class ProductDetailUpScrollView extends ScrollView {

    public ProductDetailUpScrollView(Context context) {
        super(context);
    }

    public ProductDetailUpScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductDetailUpScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
