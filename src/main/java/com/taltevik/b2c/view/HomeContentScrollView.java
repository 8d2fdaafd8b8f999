package com.taltevik.b2c.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

/**
 * The vertical scroll view of a channel page, inside its SuperSwipeRefreshLayout; sliders and
 * horizontal lists in it are given it as their conflict parent.
 */
public class HomeContentScrollView extends NestedScrollView {

    public HomeContentScrollView(Context context) {
        super(context);
    }

    public HomeContentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeContentScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
