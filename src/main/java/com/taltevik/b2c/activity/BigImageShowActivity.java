/*
 * Shows a full-screen pager of images from a URL list, opened at a given index, with one dot per
 * image and an "n / total" label that track the current page. onCreate reads the URL list and
 * start position from the intent, builds the dots with the first one highlighted, and then sets up
 * a pager adapter. The adapter inflates a zoomable view for each page and loads its URL into it.
 * Selecting a page re-highlights the dots and updates the label. Tapping the image or the back
 * button closes the screen.
 */
package com.taltevik.b2c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.util.DeviceUtil;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.view.scaleView.HackyViewPager;
import com.taltevik.b2c.view.scaleView.PhotoAttacher;
import com.taltevik.b2c.view.scaleView.ScaleView;

import java.util.ArrayList;

public class BigImageShowActivity extends FragmentActivity implements View.OnClickListener, PhotoAttacher.OnViewTapListener {

    private HackyViewPager viewPager;

    private LinearLayout dotContainer;
    private ImageView dotView;
    private ImageView[] dots = null;

    private TextView indexText;

    private int position;
    private ArrayList<String> imageUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
        parseIntent();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.big_image_show_activity);
        findViewById(R.id.back_iv).setOnClickListener(this);
        dotContainer = (LinearLayout) findViewById(R.id.dot_container_ll);
        indexText = (TextView) findViewById(R.id.tv_index);
        // Converts the zero-based position to one-based, so position 2 of 5 images reads "3 / 5".
        // imageUrls must be non-null here, so callers must pass the list extra.
        indexText.setText((position + 1) + " / " + imageUrls.size());
        initDots();
        initViewPager();
    }

    private void parseIntent() {
        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        imageUrls = intent.getStringArrayListExtra("imageCycleViewImgUrls");
    }

    /**
     * 初始化viewPager
     */
    private void initViewPager() {
        viewPager = (HackyViewPager) findViewById(R.id.viewPager_show_bigPic); // 初始化viewPager
        viewPager.setOnPageChangeListener(new PageChangeListener());
        ImagePagerAdapter adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        // The adapter must be set before setCurrentItem so the start position has pages to move
        // to.
        viewPager.setCurrentItem(position);
    }

    /**
     * 显示大图
     */
    public static void start(Context context, ArrayList<String> imageCycleViewImgUrls, int thisposition) {
        // A null context starts nothing and reports nothing.
        if (context != null) {
            Intent intent = new Intent(context, BigImageShowActivity.class);
            intent.putStringArrayListExtra("imageCycleViewImgUrls", imageCycleViewImgUrls);
            intent.putExtra("position", thisposition);
            context.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    // 初始化点点容器
    private void initDots() {
        // Clears any existing dots so a rebuild does not add a second set.
        dotContainer.removeAllViews();
        int size = imageUrls.size();
        // One dot per URL, so dots[i] lines up with page i.
        dots = new ImageView[size];
        for (int i = 0; i < size; i++) {
            dotView = new ImageView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);// Wrap
            if (i != 0) {
                // Every dot except the first gets an 8dp left gap, so the gaps fall only between
                // dots.
                layoutParams.leftMargin = DeviceUtil.dpToPx(this, 8.0F);
            }
            dotView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            dotView.setLayoutParams(layoutParams);
            dots[i] = dotView;
            if (i == 0) {// 第一个dot是工作状态
                dots[i].setBackgroundResource(R.drawable.shape_big_image_selected);
            } else {// 其余dot是非工作状态
                dots[i].setBackgroundResource(R.drawable.shape_big_image_normal);
            }
            dotContainer.addView(dots[i]);// 在容器中添加dot
        }
    }

    /**
     * 定义页面变化监听器
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Every dot is reset on each selection, so exactly one stays highlighted.
            for (int i = 0; i < imageUrls.size(); i++) {
                if (i == position) {// 将被选中的点设为工作状态
                    dots[i].setBackgroundResource(R.drawable.shape_big_image_selected);
                } else {// 其他的点设为非工作状态
                    dots[i].setBackgroundResource(R.drawable.shape_big_image_normal);
                }
            }
            indexText.setText((position + 1) + " / " + imageUrls.size());
        }
    }

    /**
     * 填充ViewPager的数据适配器
     */
    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent because the view is added to the pager explicitly in the
            // next steps.
            View view = LayoutInflater.from(BigImageShowActivity.this).inflate(R.layout.scale_pic_item, null);
            ScaleView photoView = (ScaleView) view.findViewById(R.id.scale_pic_item);
            photoView.setOnViewTapListener(BigImageShowActivity.this);
            // Each page loads its own URL when the pager creates it, not all pages up front.
            ImageLoaderHelper.displayLoading(photoView, imageUrls.get(position));

            ((ViewPager) container).addView(view, 0);
            // The returned view serves as the page key, which is why isViewFromObject compares the
            // view with that object.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0.equals(arg1);
        }
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        // A tap on the image closes the screen, the same as the back button.
        finish();
    }
}
