/*
 * Feeds a FragmentStatePagerAdapter from two parallel lists that callers fill through addFragment
 * and addTitle. Position i shows fragments[i] with titles[i], so fragments and titles must be
 * added in the same order and in equal numbers. clear empties both lists. getItemPosition reports
 * POSITION_NONE for fragments that are no longer listed, so the pager drops their pages after
 * notifyDataSetChanged.
 */
package com.taltevik.b2c.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab Fragment 的适配器
 * 使用FragmentStatePagerAdapter
 */
public class FragmentTabAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;
    private List<String> titles;

    public FragmentTabAdapter(Context context,FragmentManager fm) {
        super(fm);
        this.fragments = new ArrayList<>();
        this.titles = new ArrayList<>();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns null while no fragment has been added. Otherwise an out-of-range position throws
        // from ArrayList.get.
        if (fragments == null || fragments.size() == 0) {
            return null;
        }
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        if (fragments == null) {
            return 0;
        }
        return fragments.size();
    }

    public void addTitle(String title) {
        titles.add(title);
    }

    public void addFragment(Fragment fragment) {
        this.fragments.add(fragment);
    }
    /**
     * The titles list needs an entry for every page position, or ArrayList.get throws
     * IndexOutOfBoundsException.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * A fragment still in the list keeps its index. A removed one, for example after clear and
     * re-adding, gives -1 and maps to POSITION_NONE, so its page is destroyed and rebuilt.
     */
    @Override
    public int getItemPosition(Object object) {
        int position = fragments.indexOf(object);
        return position == -1 ? POSITION_NONE : position;
    }

    public void clear() {
        if (fragments != null) {
            fragments.clear();
        }

        if (titles != null) {
            titles.clear();
        }
    }
}
