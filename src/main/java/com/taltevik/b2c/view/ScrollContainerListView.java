/*
 * List view that asks to be measured at its full content height, so it can sit inside a scrolling
 * parent and show every item instead of scrolling on its own.
 */
package com.taltevik.b2c.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ScrollContainerListView extends ListView{
    public ScrollContainerListView(Context context) {
        super(context);
    }

    public ScrollContainerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollContainerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // The size is shifted right by two because a MeasureSpec keeps its mode in the top two
        // bits. AT_MOST with this large bound lets the list report the height of all items.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
