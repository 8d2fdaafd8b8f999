package com.taltevik.b2c.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 推荐商品列表：两列网格，放在可滚动页面（或列表尾部）中，显示全部商品，滚动交给外层页面。
 * The grid layout manager is set here, before any adapter, so HeaderFooterAdapter finds it and
 * lets its header and footer span both columns.
 */
public class RecommendRecyclerView extends RecyclerView {

    public RecommendRecyclerView(Context context) {
        this(context, null);
    }

    public RecommendRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new GridLayoutManager(context, 2));
        setNestedScrollingEnabled(false);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Largest size a MeasureSpec can carry, with AT_MOST, so that every row is laid out also where
        // the parent (a list's footer) offers only its own height.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
