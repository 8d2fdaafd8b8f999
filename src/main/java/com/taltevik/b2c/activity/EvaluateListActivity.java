/*
 * Shows a product's reviews as pages in a ViewPager driven by a tab strip. onCreate reads the item
 * id from the launching intent and sizes the tab strip's left margin. setupPages then adds one
 * EvaluateDetailFragment per review category to the pager adapter before the adapter is attached.
 * When the flavor code is nonzero, a second page is added, the tabs are shown, and loadEvaluateNum
 * later sets tab titles that carry the review counts.
 */
package com.taltevik.b2c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.base.TopBarActivity;
import com.taltevik.b2c.adapter.ProductPagerAdapter;
import com.taltevik.b2c.application.FlavorSelector;
import com.taltevik.b2c.fragment.EvaluateDetailFragment;
import com.taltevik.b2c.model.ProductDetailEvaluateNumResult;
import com.taltevik.b2c.net.ProductEvaluateNumRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.util.DeviceUtil;
import com.taltevik.b2c.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class EvaluateListActivity extends TopBarActivity {
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private ProductPagerAdapter pagerAdapter;

    private List<String> tabTitles = new ArrayList<String>();

    private String itemId;

    /**
     * 评价列表页
     *
     * @param itemId 商品ID
     */
    public static void start(Context context, String itemId) {
        // A null context makes the call do nothing.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, EvaluateListActivity.class);
        intent.putExtra("itemId", itemId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_list);
        setTitle(R.string.product_evaluate_list_title);

        itemId = getIntent().getStringExtra("itemId");
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.evaluate_tabs);
        int totalPaddingLeftAndRight = DeviceUtil.dpToPx(this, 81.0F);
        // The margin is half the screen width minus the padding, halved again. With dpToPx
        // returning 243 on a 1080-pixel-wide screen, (540 - 243) / 2 = 148 pixels.
        int oncLeftNavMath = (getResources().getDisplayMetrics().widthPixels / 2 - totalPaddingLeftAndRight) / 2;
        tabStrip.setmarginsLeft(oncLeftNavMath);//标签栏左边距
        viewPager = (ViewPager) findViewById(R.id.evaluate_pager);
        pagerAdapter = new ProductPagerAdapter(this, getSupportFragmentManager());
        // Pages are added before the adapter is attached to the pager and before the tab strip is
        // linked to the pager.
        setupPages();
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    private void loadEvaluateNum(String itemId) {
        ProductEvaluateNumRequest request = new ProductEvaluateNumRequest(this, itemId);
        request.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object response) {
                if (task.resultCode == 0 && response != null) {
                    // Titles change only on a successful response; otherwise the tabs keep
                    // whatever titles the adapter started with. The all and picture counts are
                    // formatted into their string resources in that order, matching the fragments
                    // created with 0 and 1.
                    pagerAdapter.clearTitles();
                    ProductDetailEvaluateNumResult result = (ProductDetailEvaluateNumResult) response;
                    tabTitles.add(getString(R.string.product_detail_all, result.all_num));
                    tabTitles.add(getString(R.string.product_detail_pic, result.pic_num));
                    pagerAdapter.setTitles(tabTitles);
                    tabStrip.notifyDataSetChanged();
                }
            }
        });
        request.start();
    }

    private void setupPages() {
        EvaluateDetailFragment fragment = EvaluateDetailFragment.newInstance(0, itemId);
        pagerAdapter.addFragment(fragment);
        int flavorCode = FlavorSelector.PayFlags.getFlavorCode();
        // A zero flavor code leaves a single page and sends no count request, so the tab strip is
        // hidden.
        if (flavorCode != 0) {
            tabStrip.setVisibility(View.VISIBLE);
            fragment = EvaluateDetailFragment.newInstance(1, itemId);
            pagerAdapter.addFragment(fragment);
            loadEvaluateNum(itemId);
        } else {
            tabStrip.setVisibility(View.GONE);
        }
    }
}
