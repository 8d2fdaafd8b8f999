/*
 * Shows one flash-sale session as a page in a pager: a header with a title and a countdown, and a
 * product list underneath. The data either arrives with the fragment at creation or is fetched by
 * group id on the first load. That first load waits until both the view exists and the parent has
 * reported the page visible, whichever comes second. Pulling down reloads the session. Pulling up,
 * when allowed, moves the hosting pager to its next page instead of loading more. The countdown is
 * stopped when the page is hidden and restarted from a stored deadline when it is shown again.
 */
package com.taltevik.b2c.fragment;

import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltevik.b2c.R;
import com.taltevik.b2c.adapter.MiaoshaProductAdapter;
import com.taltevik.b2c.fragment.base.NetworkFragment;
import com.taltevik.b2c.model.MiaoshaResult;
import com.taltevik.b2c.net.MiaoshaListRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.util.ListUtils;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.view.CountdownView;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 单个秒杀专场fragment，列出秒杀商品列表
 */
public class MiaoshaFragment extends NetworkFragment implements PageStateListener {
    public static final String TAG = MiaoshaFragment.class.getSimpleName();

    private MiaoshaProductAdapter adapter;
    private PullToRefreshListView listView;
    private ImageView backTopImage;
    /**
     * First visible list position from the previous scroll callback, compared with the new one to
     * tell the scroll direction.
     */
    private int lastScrollPosition = 0;
    private LinearLayout headerLayout;
    private TextView titleText;
    private TextView remainPrefixText;
    private CountdownView countdownView;

    private String  groupId;
    private MiaoshaListRequest request;

    private RefreshListener refreshListener = new RefreshListener();

    /**
     * True for the pager's last page, where a pull-up would have no next page to jump to, so only
     * pull-down is enabled.
     */
    private boolean pullFromStartOnly;

    /**
     * Null means nothing is bound yet, so the next transition to visible triggers a load. It is
     * also cleared at the start of every response, so a failed load is retried on the next visit.
     */
    private MiaoshaResult result;

    /**
     * Bean whose end time has already been turned into a deadline, so rebinding the same bean does
     * not add its remaining time a second time.
     */
    private MiaoshaResult.DataBean timedBean;

    /**
     * Set and cleared only on real transitions in onVisible and onHidden. Together with
     * viewCreated it decides whether the first load may start.
     */
    private boolean visible = false;
    private boolean viewCreated = false;

    private Handler handler = new Handler();

    /**
     * Passing a null result makes the page fetch its own data when first shown. A non-null result
     * is bound as soon as the view is ready, without a request.
     */
    public static MiaoshaFragment newInstance(String groupId, MiaoshaResult result, boolean pullFromStartOnly) {
        MiaoshaFragment fragment = new MiaoshaFragment();
        fragment.setGroupId(groupId);
        fragment.setResult(result);
        fragment.setPullFromStartOnly(pullFromStartOnly);
        return fragment;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_miaosha;
    }

    @Override
    public void onViewReady(View view) {
        super.onViewReady(view);
        Logger.logVerbose(TAG, "onCreateView, groupId id: " + groupId);
        initViews(view);
        viewCreated = true;
        if (result != null) {
            bindResult(result);
        } else {
            if (visible) {
                loadData(true);
            }
        }
    }

    @Override
    public void onVisible() {
        Logger.logVerbose(TAG, "onEnter:" + visible);
        // The parent may report visibility more than once. This guard ignores repeats, so one
        // visit makes at most one request.
        if(!visible) {
            visible = true;
            if (viewCreated) {
                if (result == null) {
                    loadData(true);
                }
                // This restarts the countdown that onHidden stopped. Right after a new request,
                // result is still null here because the response is asynchronous, so the countdown
                // starts later from bindResult instead.
                if (result != null && result.getData() != null) {
                    startCountdown(result.getData().getEndTimeMs());
                }
            }
        }
    }

    @Override
    public void onHidden() {
        Logger.logVerbose(TAG, "onLeave:" + visible);
        if(visible) {
            visible = false;
            if (countdownView != null) {
                countdownView.stop();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(result != null) {
            result = null;
        }
        // Only the most recent request is held, because each loadData call replaces this field.
        if(request != null) {
            request.cancel(false);
        }
    }

    private void setGroupId(String id) {
        groupId = id;
    }

    private void setResult(MiaoshaResult result) {
        this.result = result;
    }

    private void setPullFromStartOnly(boolean pullFromStartOnly) {
        this.pullFromStartOnly = pullFromStartOnly;
    }

    private void initViews (View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.rush_hall_product_listview);
        backTopImage = (ImageView)view.findViewById(R.id.back_top_img_iv);
        backTopImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listView.getRefreshableView().smoothScrollToPosition(0);
            }
        });
        // 增加headerView
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.rush_hall_listview_headerview, null);

        headerLayout = (LinearLayout)headerView.findViewById(R.id.ll_rush_hall_header);
        countdownView = (CountdownView)headerView.findViewById(R.id.cv_countdownView);
        titleText = (TextView)headerView.findViewById(R.id.txt_title);
        remainPrefixText = (TextView)headerView.findViewById(R.id.txt_remain_prefix);

        listView.getRefreshableView().addHeaderView(headerView);

        adapter = new MiaoshaProductAdapter(getActivity());
        listView.setAdapter(adapter);
        // In BOTH mode the pull-up gesture is handled by onPullUpToRefresh as a page jump. Its
        // labels are replaced so they do not read as load-more.
        if(!pullFromStartOnly) {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            setRefreshLabels(listView);
        } else {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }

        //设置上拉下拉监听器
        listView.setOnRefreshListener(refreshListener);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scrolling back up always hides the back-to-top button. Scrolling down shows it
                // only past position 2, and the header counts as position 0. For example, 2→3
                // shows it, 3→2 hides it, and 1→2 changes nothing.
                if (firstVisibleItem < lastScrollPosition) {
                    backTopImage.setVisibility(View.GONE);
                } else if (firstVisibleItem > lastScrollPosition ) {
                    if (firstVisibleItem > 2) {
                        backTopImage.setVisibility(View.VISIBLE);
                    }
                }
                lastScrollPosition = firstVisibleItem;
            }
        });
    }

    private void setRefreshLabels(PullToRefreshListView listView) {
        // The arguments (false, true) select only the end (pull-up) loading layout, so the
        // pull-down labels keep their defaults.
        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getString(R.string.rush_hall_list_release_label));
        endLabels.setRefreshingLabel(getString(R.string.rush_hall_list_release_label));
        endLabels.setReleaseLabel(getString(R.string.rush_hall_list_refreshing_label));
    }

    private void jumpToNextPage() {
        try {
            // Expects the hosting activity's view tree to contain the rush_hall_pager ViewPager.
            // Any failure, such as a missing view or a null activity, is caught and only logged.
            ViewPager pager = (ViewPager) getActivity().findViewById(R.id.rush_hall_pager);
            int current = pager.getCurrentItem();
            pager.setCurrentItem(current + 1);
        } catch (Exception ex) {
            Logger.logWarn(TAG, "jump to next fragment error", ex);
        }
    }

    /**
     * isInitialLoad is true for the first load and for retries, and false for pull-down refreshes.
     */
    private void loadData(final boolean isInitialLoad) {
        request = new MiaoshaListRequest(getActivity(), isInitialLoad, groupId);
        request.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object data) {
                // Loading views and the pull spinner are cleared first, on every response, so
                // neither stays on screen after an error.
                hideAll();
                listView.onRefreshComplete();
                result = null;

                if (task.resultCode != 0) {
                    showNetError();
                    return;
                }
                // A successful response with null data leaves the previously shown views
                // untouched, but result stays null.
                if(data != null) {
                    result = (MiaoshaResult) data;
                    bindResult(result);
                }
            }
        });
        request.start();
    }

    private void bindResult(MiaoshaResult data) {
        MiaoshaResult.DataBean dataBean = data.getData();
        if(dataBean == null) {
            headerLayout.setVisibility(View.GONE);
        } else {
            // Turns the relative remaining time into a deadline on the elapsedRealtime clock,
            // which is monotonic and ignores wall-clock changes. Example: remaining 60000 at
            // elapsed 1000000 gives 1060000. Returning at 1030000 leaves 30000. This bean may be
            // the one shared with the parent page, and its end time is overwritten here once.
            if (dataBean != timedBean) {
                dataBean.setEndTimeMs(dataBean.getRemainTimeMs() + SystemClock.elapsedRealtime());
                timedBean = dataBean;
            }
            bindHeader(dataBean);
            bindSkuList(dataBean.getSkuList());
        }
    }

    private void bindHeader(MiaoshaResult.DataBean data) {
        headerLayout.setVisibility(View.VISIBLE);
        titleText.setText(data.getTips());
        bindRemainTime(data);
    }

    private void bindRemainTime(MiaoshaResult.DataBean data) {
        remainPrefixText.setText(data.getRemainTimeTxt());
        // The server's relative remaining time decides whether a countdown runs. The actual
        // duration then comes from the elapsedRealtime deadline, so time spent before binding is
        // subtracted.
        if(data.getRemainTimeMs() > 0) {
            startCountdown(data.getEndTimeMs());
        } else {
            if (countdownView != null) {
                countdownView.stop();
                countdownView.showZero();
            }
        }
    }

    private void startCountdown(long endTimeMs) {
        // With an end time of 1060000 and a current time of 1045000, the countdown runs for 15000
        // ms. At or past the deadline it shows zero instead.
        long counter = endTimeMs - SystemClock.elapsedRealtime();
        if (counter > 0) {
            countdownView.start(counter);
        } else {
            countdownView.showZero();
        }
    }

    private void bindSkuList(List<MiaoshaResult.DataBean.SkuListBean> list) {
        // The list is hidden first and made visible only for a non-empty list, so an empty or null
        // sku list leaves only the header on screen.
        listView.setVisibility(View.GONE);
        if (!ListUtils.isEmpty(list)) {
            listView.setVisibility(View.VISIBLE);
            adapter.clear(false);
            adapter.addAll(list);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Uses reflection to null the support Fragment's private mChildFragmentManager after
            // detaching. If the field is missing or cannot be accessed, a RuntimeException is
            // thrown out of onDetach.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onRetry() {
        // A retry repeats the initial load, even when a pull-down refresh was what failed.
        loadData(true);
    }

    /**
     * 刷新监听
     */
    private class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull-down always refetches this page's group, even when its data was supplied at
            // creation.
            loadData(false);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The jump runs after 400 ms. The refresh is then completed so the pull-up footer
            // resets. If the activity is gone by then, both steps are skipped.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //要检查Activity是否还存在，很有可能用户离开后还执行此消息
                    if (getActivity() != null) {
                        jumpToNextPage();
                        if (listView != null) {
                            listView.onRefreshComplete();
                        }
                    }
                }
            }, 400);
        }
    }
}
