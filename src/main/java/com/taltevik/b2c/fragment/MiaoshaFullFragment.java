/*
 * Hosts the flash-sale schedule. It fetches the group list, optionally aimed at a given group and
 * item, and builds one MiaoshaFragment per group into a ViewPager with a tab strip. The response's
 * own group gets the response directly, while the other pages fetch their own data when first
 * shown. Page switches and this fragment's own visibility are forwarded to the pages as
 * onHidden/onVisible. A single timer, started and cancelled alongside those calls, reloads the
 * whole schedule once the server's refresh time runs out.
 */
package com.taltevik.b2c.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.taltevik.b2c.R;
import com.taltevik.b2c.adapter.FragmentTabAdapter;
import com.taltevik.b2c.fragment.base.NetworkFragment;
import com.taltevik.b2c.model.MiaoshaResult;
import com.taltevik.b2c.net.MiaoshaListRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.util.ListUtils;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.view.IntervalCountDownTimer;
import com.taltevik.b2c.view.PagerLazySlidingTabStrip;
import com.taltevik.b2c.view.Toaster;

import java.util.List;

public class MiaoshaFullFragment extends NetworkFragment implements ViewPager.OnPageChangeListener, PageStateListener {
    private static final String TAG = MiaoshaFullFragment.class.getSimpleName();

    private ViewPager viewPager;
    private FragmentTabAdapter pagerAdapter;
    private PagerLazySlidingTabStrip tabStrip;
    /**
     * Index of the page last told it is visible. onPageSelected depends on this still naming the
     * previous page when it calls onLeavePage.
     */
    private int currentPage = 0;
    private String groupId;
    private String itemId;
    private MiaoshaListRequest request;
    /**
     * elapsedRealtime deadline for reloading the schedule. It stays 0 until a response has a
     * positive refresh time, and onVisible uses it to restart the timer.
     */
    private long endTimeMs = 0;

    private IntervalCountDownTimer countdownTimer;

    public static MiaoshaFullFragment newInstance(String itemId, String groupId) {
        MiaoshaFullFragment fragment = new MiaoshaFullFragment();
        Bundle bundle = new Bundle();
        bundle.putString("item_id", itemId);
        bundle.putString("groupId", groupId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read without a null check, so instances must come from newInstance.
        itemId = getArguments().getString("item_id");
        groupId = getArguments().getString("groupId");
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_miaosha;
    }

    @Override
    public void onViewReady(View view) {
        super.onViewReady(view);
        initViews(view);
        // Only this first load targets the given group and item. Retries and timer reloads go
        // through reloadDefault with neither.
        loadGroups(groupId, itemId);
    }

    private void initViews(View view) {
        viewPager = (ViewPager)view.findViewById(R.id.rush_hall_pager);
        pagerAdapter = new FragmentTabAdapter(getActivity(), getChildFragmentManager());
        tabStrip = (PagerLazySlidingTabStrip)view.findViewById(R.id.rush_hall_tabs);

        viewPager.addOnPageChangeListener(this);
    }

    private void reloadDefault() {
        loadGroups(null, null);
    }

    private void loadGroups(String groupId, String itemId) {
        if(getActivity() != null) {
            request = new MiaoshaListRequest(getActivity(), true, groupId, itemId);
            request.setListener(new ApiTask.ResultListener() {
                @Override
                public void onResult(ApiTask task, Object data) {
                    hideAll();
                    if (task.resultCode != 0) {
                        showNetError();
                        return;
                    }
                    if (data != null) {
                        MiaoshaResult result = (MiaoshaResult) data;
                        // A successful response without groups only shows a toast. Any pages
                        // already built stay as they were.
                        if (!hasGroups(result)) {
                            Toaster.showToastResId(R.string.rush_hall_error);
                        } else {
                            // Converts the relative refresh time into a deadline. For example,
                            // 5000 ms at elapsed 200000 gives 205000.
                            result.getData().setEndTimeMs(result.getData().getRefreshRemainTimeMs() + SystemClock.elapsedRealtime());
                            bindGroups(result);
                        }
                    }
                }
            });
            request.start();
        }
    }

    private boolean hasGroups(MiaoshaResult data) {
        MiaoshaResult.DataBean dataBean = data.getData();
        return dataBean == null ? false : ListUtils.isNotEmpty(dataBean.getGroupList());
    }

    private void bindGroups(MiaoshaResult group) {
        // Every reload rebuilds the page list from scratch. New page fragments are created each
        // time.
        pagerAdapter.clear();
        List<MiaoshaResult.DataBean.GroupListBean> groups = group.getData().getGroupList();
        if (!ListUtils.isEmpty(groups)) {
            for(int i = 0; i < groups.size(); i++) {
                MiaoshaResult.DataBean.GroupListBean gp = groups.get(i);
                if (gp != null) {
                    String title = gp.getTimeTxt() + "\n" + gp.getStatusTxt();
                    pagerAdapter.addTitle(title);
                    // The last page gets pullFromStartOnly, so its pull-up gesture is disabled
                    // rather than jumping past the end.
                    boolean lastPage = i == groups.size() - 1;
                    // Only the group matching the response's groupId receives the response and
                    // becomes the starting page. Every other page gets null and loads by its id.
                    if (gp.getId() == group.getData().getGroupId()) {
                        pagerAdapter.addFragment(MiaoshaFragment.newInstance(gp.getId() + "", group, lastPage));
                        currentPage = i;
                    } else {
                        pagerAdapter.addFragment(MiaoshaFragment.newInstance(gp.getId() + "", null, lastPage));
                    }
                }
            }

            if (group.getData().getRefreshRemainTimeMs() > 0) {
                // The end time is read here, before the selected page binds. That page later
                // overwrites the same bean's end time with its own session deadline.
                endTimeMs = group.getData().getEndTimeMs();
                startCountdown(endTimeMs);
            } else {
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }
            }
            pagerAdapter.notifyDataSetChanged();
            viewPager.setAdapter(pagerAdapter);
            // Keeping every other page alive stops pages from being destroyed while swiping, so
            // each keeps its view and bound data. For a single group this is 0, which ViewPager
            // treats as its default limit of 1.
            viewPager.setOffscreenPageLimit(groups.size() - 1);
            tabStrip.setViewPager(viewPager);
            viewPager.setCurrentItem(currentPage, true);
            // The starting page is told it is visible directly here. If the pager also calls
            // onPageSelected for it, the page ignores the repeat through its visible flag.
            onEnterPage(currentPage);
        }
    }

    private void onLeavePage(int position) {
        Logger.logVerbose(TAG, "setOnLeave position is " + position);
        Fragment fragment = getPageFragment(position);
        if(fragment != null && fragment instanceof PageStateListener) {
            ((PageStateListener)fragment).onHidden();
        }
    }

    private void onEnterPage(int position) {
        Logger.logVerbose(TAG, "setOnEnter position is " + position);
        Fragment fragment = getPageFragment(position);
        if(fragment != null && fragment instanceof PageStateListener) {
            ((PageStateListener)fragment).onVisible();
        }
    }

    /**
     * Returns null when the pager or its adapter is missing. It also returns null, after logging,
     * when the adapter lookup throws, for example for an index with no page.
     */
    private Fragment getPageFragment(int position) {
        Fragment fragment = null;
        try {
            if (viewPager != null) {
                if (viewPager.getAdapter() != null) {
                    fragment = ((FragmentTabAdapter)viewPager.getAdapter()).getItem(position);
                }
            }
        } catch (Exception ex) {
            Logger.logWarn(TAG, ex.getMessage(), ex);
        }
        return fragment;
    }

    @Override
    public void onRetry() {
        // A retry drops the original group and item targets and reloads without them.
        showLoading();
        reloadDefault();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        // The old page must be told to leave before currentPage is overwritten. Otherwise the
        // wrong page would keep its countdown running.
        onLeavePage(currentPage);
        currentPage = i;
        onEnterPage(currentPage);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void startCountdown(long endTimeMs) {
        // Any previous timer is cancelled first, so at most one reload timer runs at a time.
        cancelCountdown();
        long counter = endTimeMs - SystemClock.elapsedRealtime();
        if (counter > 0) {
            countdownTimer = new IntervalCountDownTimer(counter, 1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    // The timer ticks every 1000 ms but does nothing on ticks. Only its end
                    // matters, when the whole schedule is reloaded.
                    reloadDefault();
                }
            };
            countdownTimer.start();

        } else { // 刷新页面 过期了
            // A deadline that has already passed, for example after a long time hidden, triggers
            // an immediate reload instead of a timer.
            reloadDefault();
        }
    }

    private void cancelCountdown() {
       if (countdownTimer != null) {
           countdownTimer.cancel();
       }
    }

    @Override
    public void onVisible() {
        onEnterPage(currentPage);
        // Restarts the reload timer from the stored deadline after the timer was cancelled by
        // onHidden.
        if(endTimeMs > 0) {
            startCountdown(endTimeMs);
        }
    }

    @Override
    public void onHidden() {
        onLeavePage(currentPage);
        cancelCountdown();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels both the pending request and the timer, so neither a response nor a timer reload
        // acts after the views are gone.
        if(request != null) {
            request.cancel(false);
        }
        cancelCountdown();
    }
}
