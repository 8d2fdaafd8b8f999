/*
 * Shows swipeable guide pages with a row of indicator dots. initPager reads the drawable ids from
 * an array resource, hands them to a GuidePagerAdapter on the ViewPager, then adds one dot per id.
 * PageChangeListener repaints the dots whenever a page is selected. Dots and pages are matched by
 * index, so the dot count equals the number of drawables given to the adapter.
 */
package com.taltevik.b2c.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.base.BaseActivity;
import com.taltevik.b2c.adapter.GuidePagerAdapter;
import com.taltevik.b2c.util.DeviceUtil;

public class GuideActivity extends BaseActivity {

    /**
     * Shared by addDots and the page listener, and it must be assigned before addDots runs.
     */
    private LinearLayout dotsLayout;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_guide);

        initPager();
    }

    private void initPager() {
        ViewPager vpgGuide = (ViewPager) findViewById(R.id.vpg_guide);

        int[] res = DeviceUtil.getGuideDrawableIds(getActivity(), R.array.app_guide_drawables);
        GuidePagerAdapter adapter = new GuidePagerAdapter(this, res, vpgGuide);
        vpgGuide.setAdapter(adapter);

        dotsLayout = (LinearLayout) findViewById(R.id.llt_dots);
        vpgGuide.addOnPageChangeListener(new PageChangeListener());

        addDots(res.length);
    }

    private void addDots(int length) {
        LinearLayout.LayoutParams dotParams
                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // One LayoutParams instance is reused by every dot after the first, giving each of them a
        // 20dp left gap.
        dotParams.leftMargin = DeviceUtil.dpToPx(this, 20.0F);

        for (int i = 0; i < length; i++) {
            ImageView dot = new ImageView(this);

            // The first dot starts selected and keeps the default params, so there is no gap
            // before it: with three drawables the row is dot, 20dp, dot, 20dp, dot.
            if (i == 0) {
                dot.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.guide_dot_selected));
            } else {
                dot.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.guide_dot_normal));
                dot.setLayoutParams(dotParams);
            }

            dotsLayout.addView(dot);
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }

        @Override
        public void onPageSelected(int position) {
            // Walks every dot, not just the old and new ones, so the selected image ends up on the
            // dot at position and every other dot gets the normal image.
            for (int i = 0; i < dotsLayout.getChildCount(); i++) {
                ImageView selectedDot = (ImageView) dotsLayout.getChildAt(i);

                if (i == position) {
                    selectedDot.setImageDrawable(ContextCompat.getDrawable(
                            GuideActivity.this, R.drawable.guide_dot_selected));
                } else {
                    selectedDot.setImageDrawable(ContextCompat.getDrawable(
                            GuideActivity.this, R.drawable.guide_dot_normal));
                }
            }
        }
    }
}
