/*
 * Shows the user's coupons as three swipeable pages under a sliding tab strip, each page a
 * MyCouponListFragment built from its own key. Resource flags decide whether the title bar's
 * bottom line is hidden and whether a help icon opening a coupon-usage web page appears. All
 * fragments are added to the adapter before it is attached to the pager.
 */
package com.taltevik.b2c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.base.TopBarActivity;
import com.taltevik.b2c.adapter.CouponPagerAdapter;
import com.taltevik.b2c.fragment.MyCouponListFragment;
import com.taltevik.b2c.view.PagerSlidingTabStrip;

public class MyCouponListActivity extends TopBarActivity {

    public static void start(Context context) {
        final Intent intent = new Intent(context, MyCouponListActivity.class);
        context.startActivity(intent);
    }

    private CouponPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon_list);
        // The bottom line is hidden only when this boolean resource is true, letting builds vary
        // the look without code changes.
        if (getResources().getBoolean(R.bool.common_tab_hide_title_bar_bottom_line)) {
            hideBottomLine();
        }
        initViews();
    }

    private void initViews() {
        setTitle(R.string.title_my_coupon);
        // The help icon and its click handler are added only when this flag is set; the page opens
        // relative to the alternate base URL.
        if (getResources().getBoolean(R.bool.my_coupon_list_show_help_icon)) {
            setRightIcon(R.drawable.shopping_cart_coupon_ico_question);
            setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SingleWebViewActivity.startWithAltBaseUrl(MyCouponListActivity.this, "/help/couponUsage.html");
                }
            });
        }

        final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.discount_ticket_tabs);
        final ViewPager pager = (ViewPager) findViewById(R.id.discount_ticket_pager);
        pagerAdapter = new CouponPagerAdapter(this, getSupportFragmentManager());
        // Fragments are added before setAdapter so the pager sees the final count when it binds.
        addCouponFragments();
        pager.setAdapter(pagerAdapter);
        // A limit of 2 with three pages keeps all pages in memory.
        pager.setOffscreenPageLimit(2);

        // Bound after the adapter is set, since the strip takes its titles and count from the
        // pager's adapter.
        tabs.setViewPager(pager);
        pager.setCurrentItem(0);
    }

    /**
     * 添加个页面
     */
    private void addCouponFragments() {
        final MyCouponListFragment fragment = MyCouponListFragment.newInstance("1");
        final MyCouponListFragment fragment2 = MyCouponListFragment.newInstance("2");
        final MyCouponListFragment fragment3 = MyCouponListFragment.newInstance("3");
        pagerAdapter.addFragment(fragment);
        pagerAdapter.addFragment(fragment2);
        pagerAdapter.addFragment(fragment3);
    }

}
