package com.taltevik.b2c.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The vertical scroll view of a channel page, inside its SuperSwipeRefreshLayout; sliders and
 * horizontal lists in it are given it as their conflict parent.
 */
public class HomeContentScrollView extends ScrollView {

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
