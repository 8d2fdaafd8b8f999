package com.taltevik.b2c.view.SmartTabLayoutView;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevik.b2c.R;

/**
 * A scrollable row of tabs, one per page of a ViewPager, titled by the adapter's getPageTitle.
 * The tab views live in a SmartTabIndicator, which draws the selected-tab indicator, the borders
 * and the dividers from the same stl_SmartTabLayout attributes. Tapping a tab selects its page;
 * scrolling the pager moves the indicator and keeps the selected tab in view.
 */
public class SmartTabLayout extends HorizontalScrollView {

    /**
     * The stl_titleOffset enum auto_center: the selected tab is scrolled to the middle.
     */
    private static final int TITLE_OFFSET_AUTO_CENTER = -1;

    private final SmartTabIndicator tabStrip;
    private final int tabViewBackgroundResId;
    private final boolean tabViewTextAllCaps;
    private final ColorStateList tabViewTextColors;
    private final float tabViewTextSize;
    private final int tabViewTextHorizontalPadding;
    private final int tabViewTextMinWidth;
    private final int tabViewLayoutId;
    private final int tabViewTextViewId;
    private final boolean tabClickable;
    private final int titleOffset;
    private final InternalViewPagerListener pageChangeListener = new InternalViewPagerListener();
    private ViewPager viewPager;

    public SmartTabLayout(Context context) {
        this(context, null);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        float density = getResources().getDisplayMetrics().density;
        // Indices 0-16 and 28 belong to SmartTabIndicator; the tab views read the rest.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.stl_SmartTabLayout, defStyle, 0);
        tabViewBackgroundResId = a.getResourceId(R.styleable.stl_SmartTabLayout_stl_defaultTabBackground, 0);
        tabViewTextAllCaps = a.getBoolean(R.styleable.stl_SmartTabLayout_stl_defaultTabTextAllCaps, false);
        ColorStateList textColors = a.getColorStateList(R.styleable.stl_SmartTabLayout_stl_defaultTabTextColor);
        if (textColors == null) {
            textColors = ColorStateList.valueOf(0xFF333333);
        }
        if (a.hasValue(R.styleable.stl_SmartTabLayout_stl_defaultTabTextSelectedColor)) {
            int selectedColor = a.getColor(R.styleable.stl_SmartTabLayout_stl_defaultTabTextSelectedColor, 0);
            textColors = new ColorStateList(
                    new int[][]{new int[]{android.R.attr.state_selected}, new int[0]},
                    new int[]{selectedColor, textColors.getDefaultColor()});
        }
        tabViewTextColors = textColors;
        tabViewTextSize = a.getDimension(R.styleable.stl_SmartTabLayout_stl_defaultTabTextSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        tabViewTextHorizontalPadding = a.getDimensionPixelSize(
                R.styleable.stl_SmartTabLayout_stl_defaultTabTextHorizontalPadding, (int) (16 * density));
        tabViewTextMinWidth = a.getDimensionPixelSize(R.styleable.stl_SmartTabLayout_stl_defaultTabTextMinWidth, 0);
        tabViewLayoutId = a.getResourceId(R.styleable.stl_SmartTabLayout_stl_customTabTextLayoutId, 0);
        tabViewTextViewId = a.getResourceId(R.styleable.stl_SmartTabLayout_stl_customTabTextViewId, 0);
        tabClickable = a.getBoolean(R.styleable.stl_SmartTabLayout_stl_clickable, true);
        titleOffset = a.getLayoutDimension(R.styleable.stl_SmartTabLayout_stl_titleOffset, (int) (24 * density));
        a.recycle();

        tabStrip = new SmartTabIndicator(context, attrs);
        // Equal-width tabs share the whole width, so the strip is stretched to this view's width
        // when the tabs would not fill it.
        setFillViewport(tabStrip.isEqualWidth());
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Builds one tab per page of the pager's current adapter and follows the pager from now on.
     * Calling it again, e.g. after the adapter changed, rebuilds the tabs.
     */
    public void setViewPager(ViewPager viewPager) {
        tabStrip.removeAllViews();
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = viewPager;
        if (viewPager != null && viewPager.getAdapter() != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = createTabView(adapter.getPageTitle(i));
            LinearLayout.LayoutParams lp = tabView.getLayoutParams() instanceof LinearLayout.LayoutParams
                    ? (LinearLayout.LayoutParams) tabView.getLayoutParams()
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (tabStrip.isEqualWidth()) {
                lp.width = 0;
                lp.weight = 1;
            }
            if (tabClickable) {
                tabView.setOnClickListener(tabClickListener);
            }
            tabView.setSelected(i == current);
            tabStrip.addView(tabView, lp);
        }
        if (current < adapter.getCount()) {
            tabStrip.onPageScrolled(current, 0);
        }
    }

    /**
     * A tab from stl_customTabTextLayoutId when set (its stl_customTabTextViewId child, or the
     * root when that is a TextView, gets the title), otherwise a centred TextView styled by the
     * stl_defaultTab* attributes.
     */
    private View createTabView(CharSequence title) {
        if (tabViewLayoutId != 0) {
            View tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
            View titleView = tabViewTextViewId != 0 ? tabView.findViewById(tabViewTextViewId) : tabView;
            if (titleView instanceof TextView) {
                ((TextView) titleView).setText(title);
            }
            return tabView;
        }
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setText(title);
        textView.setTextColor(tabViewTextColors);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabViewTextSize);
        textView.setAllCaps(tabViewTextAllCaps);
        textView.setPadding(tabViewTextHorizontalPadding, 0, tabViewTextHorizontalPadding, 0);
        textView.setMinWidth(tabViewTextMinWidth);
        if (tabViewBackgroundResId != 0) {
            textView.setBackgroundResource(tabViewBackgroundResId);
        }
        return textView;
    }

    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    };

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Scrolls so the tab at tabIndex, moved toward the next tab by positionOffset, sits
     * stl_titleOffset from the start edge, or in the middle for auto_center. scrollTo clamps, so
     * the first tab stays flush with the start edge.
     */
    private void scrollToTab(int tabIndex, float positionOffset) {
        int tabCount = tabStrip.getChildCount();
        if (tabIndex < 0 || tabIndex >= tabCount) {
            return;
        }
        View selectedTab = tabStrip.getChildAt(tabIndex);
        View nextTab = tabIndex + 1 < tabCount ? tabStrip.getChildAt(tabIndex + 1) : selectedTab;
        int x;
        if (titleOffset == TITLE_OFFSET_AUTO_CENTER) {
            float center = (selectedTab.getLeft() + selectedTab.getRight()) / 2.0F;
            float nextCenter = (nextTab.getLeft() + nextTab.getRight()) / 2.0F;
            x = (int) (center + (nextCenter - center) * positionOffset) - getWidth() / 2;
        } else {
            int start = TabUtils.getStartEdge(selectedTab);
            int position = (int) (start + (TabUtils.getStartEdge(nextTab) - start) * positionOffset);
            x = TabUtils.isLayoutRtl(this) ? position + titleOffset - getWidth() : position - titleOffset;
        }
        scrollTo(x, 0);
    }

    /**
     * Gives the indicator its own colours per position instead of the stl_*Color(s) attributes.
     */
    public interface TabColorProvider {

        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position < 0 || position >= tabStrip.getChildCount()) {
                return;
            }
            tabStrip.onPageScrolled(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // A tap or setCurrentItem without a drag: the indicator jumps to the page.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE && position < tabStrip.getChildCount()) {
                tabStrip.onPageScrolled(position, 0);
                scrollToTab(position, 0);
            }
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(position == i);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }
    }
}
