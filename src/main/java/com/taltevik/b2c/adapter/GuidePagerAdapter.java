/*
 * Pages through a fixed array of guide images, inflating one page per image. Every page except the
 * last shows a skip button that jumps to the last page; the last page shows a start button that
 * records the guide as seen, opens MainActivity and finishes the hosting activity, so the context
 * must be an Activity. With three images, pages 0 and 1 show skip and page 2 shows start.
 */
package com.taltevik.b2c.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.MainActivity;
import com.taltevik.b2c.common.PreferenceHelper;

public class GuidePagerAdapter extends PagerAdapter {

    private Context context;
    private int[] guideImages;
    private ViewPager viewPager;
    /**
     * One listener instance is shared by the skip buttons of all pages.
     */
    private SkipClickListener skipListener = new SkipClickListener();

    public GuidePagerAdapter(Context context, int[] guideImages, ViewPager viewPager) {
        this.context = context;
        this.guideImages = guideImages;
        this.viewPager = viewPager;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page object is the view itself, as returned by instantiateItem, so it can be removed
        // directly.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_guide, container, false);
        ImageView picView = (ImageView) view.findViewById(R.id.img_pic);
        Button startButton = (Button) view.findViewById(R.id.btn_start);
        Button skipButton = (Button) view.findViewById(R.id.btn_skip);

        picView.setImageResource(guideImages[position]);

        boolean isLast = position == getCount() - 1;
        startButton.setVisibility(isLast ? View.VISIBLE : View.GONE);
        skipButton.setVisibility(isLast ? View.GONE : View.VISIBLE);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // first start completed
                PreferenceHelper.getInstance(context, "b2c_app_settings")
                    .putBoolean("need_show_guide", false);

                // jump to home page
                MainActivity.start(context);
                ((Activity)context).finish();
            }
        });

        skipButton.setOnClickListener(skipListener);

        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        // A null image array gives zero pages instead of failing.
        return guideImages == null ? 0 : guideImages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private class SkipClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The id check means the listener only acts when attached to a skip button.
            switch (v.getId()) {
                case R.id.btn_skip:
                    viewPager.setCurrentItem(getCount() - 1);
                    break;
            }
        }
    }
}
