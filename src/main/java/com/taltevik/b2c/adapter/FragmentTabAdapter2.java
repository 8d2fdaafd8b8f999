/*
 * Serves pages from a list of fragments kept in the order they were added: page i is the i-th
 * added fragment, and the count is the list size.
 */
package com.taltevik.b2c.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.LinkedList;
import java.util.List;

public class FragmentTabAdapter2 extends FragmentPagerAdapter {

    private List<Fragment> fragments = new LinkedList<>();

    public FragmentTabAdapter2(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment){
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }


    @Override
    public int getCount() {
        return fragments.size();
    }
}
