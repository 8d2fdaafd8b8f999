package com.taltevik.b2c.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView for the home and channel content lists; callers set its layout manager.
 */
public class HomeContentRecyclerView extends RecyclerView {

    public HomeContentRecyclerView(Context context) {
        super(context);
    }

    public HomeContentRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeContentRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
