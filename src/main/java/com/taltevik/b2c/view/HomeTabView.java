/*
 * A bottom-navigation tab that shows a title over one of two stacked icons and tracks whether it
 * is checked. Attributes read in the constructor feed initView, which inflates the layout, applies
 * the title and drawables, and then applies the initial checked state. Tabs that share a siblings
 * list behave as one radio group: checking one through a click or setChecked(true) unchecks every
 * other tab in the list. Only a click, not setChecked, notifies the OnCheckedListener.
 */
package com.taltevik.b2c.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页底部的主导航菜单的控件，一个HomeTabView的实例表示一个菜单项
 *
 */
public class HomeTabView extends LinearLayout implements View.OnClickListener {
    private TextView tabTitleView;
    /**
     * Both icons stay in the layout and only their visibility is switched, so exactly one of the
     * two is shown at any time.
     */
    private ImageView imgUnChecked;
    private ImageView imgChecked;
    private TextView badgeView;

    private OnCheckedListener onCheckedListener;

    private boolean checked = false;

    private Drawable drawableNormal;
    private Drawable drawableChecked;

    private String title;

    private int txtColorChecked;
    private int txtColorNormal;

    /**
     * A tab that is never given a list gets its own empty list, so checking it affects no other
     * tab.
     */
    private List<HomeTabView> siblings = new ArrayList<HomeTabView>();

    public OnCheckedListener getOnCheckedListener() {
        return this.onCheckedListener;
    }

    public HomeTabView setOnCheckedListener(OnCheckedListener onCheckedListener) {
        this.onCheckedListener = onCheckedListener;
        return this;
    }

    /**
     * 构造
     */
    public HomeTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Each attribute falls back to a default when it is absent: unchecked, an empty title, and
        // the two fixed text colours.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HomeTabView);
        drawableNormal = a.getDrawable(R.styleable.HomeTabView_drawableNormal);
        drawableChecked = a.getDrawable(R.styleable.HomeTabView_drawableChecked);
        checked = a.getBoolean(R.styleable.HomeTabView_checked, false);
        // getString returns null for a missing title; the empty string keeps setText from
        // receiving null.
        title = a.getString(R.styleable.HomeTabView_title) == null ? "" : a.getString(R.styleable.HomeTabView_title);
        txtColorNormal = a.getColor(R.styleable.HomeTabView_txtColorNormal, Color.parseColor("#555555"));
        txtColorChecked = a.getColor(R.styleable.HomeTabView_txtColorChecked, Color.parseColor("#19a243"));
        a.recycle();
        initView();
    }

    public HomeTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeTabView(Context context) {
        this(context, null);
    }

    /**
     * The constructor registers the tab itself as its click listener. Passing any other listener
     * replaces it, and clicks then stop checking the tab and stop reaching the OnCheckedListener.
     */
    @Override
    public final void setOnClickListener(OnClickListener onCheckedClickListener) {
        super.setOnClickListener(onCheckedClickListener);
    }

    /**
     * Runs from the constructor after all attribute fields are set, because the views it fills
     * read those fields.
     */
    public void initView() {
        this.setOrientation(VERTICAL);
        View v = View.inflate(this.getContext(), R.layout.component_home_tab_view, this);
        tabTitleView = (TextView) v.findViewById(R.id.tabTitle);
        imgUnChecked = (ImageView) v.findViewById(R.id.imgUnChecked);
        imgChecked = (ImageView) v.findViewById(R.id.imgChecked);
        badgeView = (TextView) v.findViewById(R.id.tabBadge);

        tabTitleView.setText(title);
        imgUnChecked.setImageDrawable(drawableNormal);
        imgChecked.setImageDrawable(drawableChecked);

        updateCheckedState(checked);

        this.setOnClickListener(this);
    }

    /**
     * Unchecking a sibling calls setChecked(false), which never reaches the sibling loop, so the
     * propagation stops after one level.
     */
    private void updateCheckedState(boolean isChecked) {
        if (isChecked) {
            imgUnChecked.setVisibility(View.GONE);
            imgChecked.setVisibility(View.VISIBLE);
            tabTitleView.setTextColor(txtColorChecked);
        } else {
            imgUnChecked.setVisibility(View.VISIBLE);
            imgChecked.setVisibility(View.GONE);
            tabTitleView.setTextColor(txtColorNormal);
        }
        if (isChecked) {
            // The list may contain this tab as well; the identity check skips it so it does not
            // uncheck itself.
            for (HomeTabView t : siblings) {
                if (t != this) {
                    t.setChecked(false);
                }
            }
        }
    }

    /**
     * Updates the views and, when true, unchecks the siblings, but does not call the
     * OnCheckedListener.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        updateCheckedState(checked);
    }

    @Override
    public void onClick(View v) {
        // A click on an already checked tab still reports it again.
        setChecked(true);
        if (this.onCheckedListener != null) {
            // Reports the view id given to the tab, for example in the layout, so that id must be
            // set for the listener to tell tabs apart.
            this.onCheckedListener.onChecked(this.getId());
        }
    }

    public List<HomeTabView> getSiblings() {
        return siblings;
    }

    /**
     * The list is kept by reference, so every tab given the same list sees later additions to it.
     */
    public HomeTabView setSiblings(List<HomeTabView> siblings) {
        this.siblings = siblings;
        return this;
    }

    public TextView getTabTitleTextView() {
        return tabTitleView;
    }

    public ImageView getImgUnChecked() {
        return imgUnChecked;
    }

    public ImageView getImgChecked() {
        return imgChecked;
    }

    public int getTxtColorChecked() {
        return txtColorChecked;
    }

    public String getTitle() {
        return title;
    }

    public int getTxtColorNormal() {
        return txtColorNormal;
    }

    public Drawable getDrawableChecked() {
        return drawableChecked;
    }

    public Drawable getDrawableNormal() {
        return drawableNormal;
    }

    public void setBadge(int count) {
        ViewUtil.setBadgeCount(badgeView, count);
    }

    /**
     * Called after the clicked tab has been checked and its siblings unchecked.
     */
    public interface OnCheckedListener {
        /**
         * 当这个HomeTabView被点击选择之后执行此回调
         */
        void onChecked(int resId);
    }
}
