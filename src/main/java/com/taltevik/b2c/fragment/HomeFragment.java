/*
 * Builds the home screen: a search bar above a tab strip and pager whose pages come from the
 * server's channel list. Channels arrive from a ChannelListRequest or from a ChannelListHolder
 * event, and both paths feed setupTabs. The request is started in initViews when the application's
 * isFromPay flag is false, and again on retry. currentPosition tracks the shown page, so
 * onPageSelected, onVisible and onHidden can pass visibility to pages that implement
 * PageStateListener. ChannelPagerAdapter keeps matching lists of fragments and titles, filled only
 * for known channel types.
 */
package com.taltevik.b2c.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.SearchSuggestActivity;
import com.taltevik.b2c.application.B2CApplication;
import com.taltevik.b2c.event.ChannelListHolder;
import com.taltevik.b2c.fragment.base.NetworkFragment;
import com.taltevik.b2c.model.ChannelListResult;
import com.taltevik.b2c.net.ChannelListRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.util.ListUtils;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.view.DrawableCenterTextView;
import com.taltevik.b2c.view.NoScrollViewPager;
import com.taltevik.b2c.view.SmartTabLayoutView.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends NetworkFragment implements ViewPager.OnPageChangeListener,
        PageStateListener {

    private static final String TAG = HomeFragment.class.getSimpleName();
    SmartTabLayout tabLayout;
    NoScrollViewPager viewPager;
    ChannelPagerAdapter pagerAdapter;
    /**
     * Index of the page treated as visible; setupTabs resets it to 0 whenever tabs exist.
     */
    private int currentPosition = 0;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        unregisterEvents();
    }

    @Override
    public void onRetry() {
        loadChannels(true);
    }

    private void initViews(View v) {
        initTitleBar(v);
        initTabs(v);
        showLoading();
        // When isFromPay is set, no request is made here, and the loading view stays until
        // onEventMainThread or a retry calls hideAll.
        if (!B2CApplication.getInstance().isFromPay()) {
            Logger.logVerbose("HomeFragment", "load index since SplashActivity not started");
            loadChannels(false);
        }
    }

    private void initTitleBar(View v) {
        DrawableCenterTextView searchTitle = (DrawableCenterTextView) v.findViewById(R.id.tvHomeSearchTitleBar);
        searchTitle.setText(R.string.home_search_default_title);
        searchTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchSuggestActivity.launch(getActivity(), "");
            }
        });
    }

    private void initTabs(View v) {
        tabLayout = (SmartTabLayout) v.findViewById(R.id.viewPagerTabs);
        viewPager = (NoScrollViewPager) v.findViewById(R.id.viewPager);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        // Created once and left empty; setupTabs attaches it to the pager only after addTabs has
        // filled it.
        pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager());
    }

    private void loadChannels(boolean showLoading) {
        // Caching is turned off, so each call fetches the channel list afresh.
        ChannelListRequest request = new ChannelListRequest(getActivity(), showLoading).withCache(false);
        request.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object data) {
                hideAll();
                // A failure or an empty payload shows the error view; onRetry then loads again
                // with the loading indicator.
                if (task.resultCode != 0 || data == null) {
                    showNetError();
                    return;
                }
                ChannelListResult result = (ChannelListResult) data;
                setupTabs(result.getTabInfoList());
            }
        });
        request.start();
    }

    public void onEventMainThread(ChannelListHolder event) {
        hideAll();
        ChannelListResult result = event.getChannelList();
        if (result == null) {
            showNetError();
            return;
        }
        setupTabs(result.getTabInfoList());
    }

    private void setupTabs(List<ChannelListResult.TabInfo> tabInfos) {
        addTabs(tabInfos);
        // Attaching after addTabs lets the pager see the full page count on first attach. Each
        // call adds pages to the same adapter and registers this listener again.
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        tabLayout.setViewPager(viewPager);
        // With no tabs, no page is selected and none is notified.
        if (ListUtils.isNotEmpty(tabInfos)) {
            currentPosition = 0;
            viewPager.setCurrentItem(currentPosition);
            notifyEnter(currentPosition);
        }
    }

    private void addTabs(List<ChannelListResult.TabInfo> tabInfos) {
        if (ListUtils.isEmpty(tabInfos)) {
            return;
        }
        // a single channel needs no tab strip
        int visibility = tabInfos.size() == 1 ? View.GONE : View.VISIBLE;
        tabLayout.setVisibility(visibility);
        for (ChannelListResult.TabInfo info : tabInfos) {
            addTab(info);
        }
    }

    private void addTab(ChannelListResult.TabInfo tabInfo) {
        // Only tuijian, newRelease, categoryChannel and appChannel tabs get a page and a title;
        // other types are skipped, so titles keep the indexes of their pages.
        if ("tuijian".equals(tabInfo.getType())) {
            pagerAdapter.addFragment(TuijianChannelFragment.newInstance());
        } else if ("newRelease".equals(tabInfo.getType())) {
            pagerAdapter.addFragment(NewReleaseFragment.newInstance());
        } else if ("categoryChannel".equals(tabInfo.getType())) {
            pagerAdapter.addFragment(CategoryChannelFragment.newInstance(tabInfo.getId()));
        } else if ("appChannel".equals(tabInfo.getType())) {
            Fragment page = new AppChannelFragment();
            // AppChannelFragment gets its tab id through a new arguments bundle under "tabId".
            page.setArguments(new Bundle());
            page.getArguments().putString("tabId", tabInfo.getId());
            pagerAdapter.addFragment(page);
        } else {
            return;
        }
        pagerAdapter.addTitle(tabInfo.getName());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onVisible() {
        Logger.logVerbose(TAG, "onEnter");
        // This fragment's own visibility is forwarded to whichever page is current.
        notifyEnter(currentPosition);
    }

    @Override
    public void onHidden() {
        Logger.logVerbose(TAG, "onLeave");
        notifyLeave(currentPosition);
    }

    @Override
    public void onPageSelected(int position) {
        // The old page hears onHidden before currentPosition moves. Swiping from 0 to 2 calls
        // onHidden on page 0, then onVisible on page 2.
        notifyLeave(currentPosition);
        currentPosition = position;
        notifyEnter(currentPosition);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void notifyEnter(int position) {
        Logger.logVerbose(TAG, "setOnEnter position is " + position);
        // A missing page is logged, and pages that do not implement PageStateListener are skipped
        // without notice.
        Fragment fragment = getFragment(position);
        if (fragment == null) {
            Logger.logWarn(TAG, "current fragment is null");
            return;
        }
        if (fragment instanceof PageStateListener) {
            ((PageStateListener) fragment).onVisible();
        }
    }

    private void notifyLeave(int position) {
        Logger.logVerbose(TAG, "setOnLeave position is " + position);
        Fragment fragment = getFragment(position);
        if (fragment == null) {
            Logger.logWarn(TAG, "current fragment is null");
            return;
        }
        if (fragment instanceof PageStateListener) {
            ((PageStateListener) fragment).onHidden();
        }
    }

    @Nullable
    private Fragment getFragment(int position) {
        Fragment fragment = null;
        try {
            if (viewPager != null && viewPager.getAdapter() != null) {
                // Reads from the adapter's own list, so it returns the instance added in addTab.
                // An out-of-range index throws, is logged, and yields null.
                fragment = ((ChannelPagerAdapter) viewPager.getAdapter()).getItem(position);
            }
        } catch (Exception e) {
            Logger.logWarn(TAG, e.getMessage(), e);
        }
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private class ChannelPagerAdapter extends FragmentPagerAdapter {

        private List<String> titles;
        private List<Fragment> fragments;

        ChannelPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragments = new ArrayList<>();
            this.titles = new ArrayList<>();
        }

        public void addFragment(Fragment fragment) {
            fragments.add(fragment);
        }

        void addTitle(String name) {
            titles.add(name);
        }

        @Override
        public Fragment getItem(int position) {
            // An empty list yields null instead of an index error.
            if (fragments == null || fragments.size() == 0) {
                return null;
            }
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles line up with fragments because addTab adds both or neither.
            return titles.get(position);
        }
    }
}
