package com.taltevik.b2c.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ViewPager whose pages change only by setCurrentItem (the main screen's tabs), never by swiping.
 */
public class NoPagingViewPager extends NoScrollViewPager {

    public NoPagingViewPager(Context context) {
        super(context);
        setCanScroll(false);
    }

    public NoPagingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCanScroll(false);
    }
}
