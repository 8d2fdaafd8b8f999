/*
 * Feeds the coupon screen's tab pager with fragments in the order addFragment received them, and
 * titles each page from the my_coupon_list_tabs array. The array needs at least as many entries as
 * there are fragments, because getPageTitle indexes it by position directly.
 */
package com.taltevik.b2c.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.taltevik.b2c.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠券 页面 级联切换
 */
public class CouponPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();

    private String[] tabTitles;

    public CouponPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        Resources res = context.getResources();
        tabTitles = res.getStringArray(R.array.my_coupon_list_tabs);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        // An empty list yields null rather than an index error; otherwise position must fall
        // within the added fragments.
        return fragments == null || fragments.size() == 0 ? null : fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
