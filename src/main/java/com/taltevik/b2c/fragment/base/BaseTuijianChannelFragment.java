/*
 * Shared loading logic for recommended-channel fragments: it keeps its view across destroy and
 * recreate, fetches the channel feed, and routes results to subclass hooks. Data arrives two ways:
 * a GET to app/channel/tuijianChannel through GsonApiTask, whose result goes to onLoadResult after
 * the state overlay is hidden, and a sticky RecommendChannelHolder event whose payload goes to
 * onDataLoaded. Of loadData's three flags, the first sets the task dialog and the other two,
 * refresh and load-more, pass straight through to onLoadResult.
 */
package com.taltevik.b2c.fragment.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.taltevik.b2c.R;
import com.taltevik.b2c.application.B2CApplication;
import com.taltevik.b2c.event.RecommendChannelHolder;
import com.taltevik.b2c.fragment.PageStateListener;
import com.taltevik.b2c.model.ChannelTuijianChannelResult;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.net.base.GetRequestSpec;
import com.taltevik.b2c.net.base.GsonApiTask;
import com.taltevik.b2c.util.Logger;

import de.greenrobot.event.EventBus;

public abstract class BaseTuijianChannelFragment extends NetworkFragment
    implements PageStateListener {

    private static final String CHANNEL_TAG = BaseTuijianChannelFragment.class.getSimpleName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so BaseFragment caches the view in onDestroyView and onCreateView can
        // hand it back later.
        setRetainView(true);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_channel_tuijian;
    }

    @Override
    public void onViewReady(View view) {
        super.onViewReady(view);
        initViews(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loading overlay and sticky registration happen only for a freshly inflated view,
        // while onDestroyView unregisters on every teardown.
        if (!isViewReused()) {
            showLoading();
            EventBus.getDefault().registerSticky(this);
        }
        // Unless the application reports coming from payment, the feed is requested here too,
        // without a dialog and as a plain load.
        if (!B2CApplication.getInstance().isFromPay()) {
            Logger.logVerbose(CHANNEL_TAG, "load index since SplashActivity not started");
            loadData(false, false, false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRetry() {
        // Retry shows the task dialog and counts as neither a refresh nor a load-more, so a second
        // failure shows the error view again.
        loadData(true, false, false);
    }

    protected void loadData(boolean showLoading,final boolean isRefresh, final boolean isLoadMore) {
        GetRequestSpec get = new GetRequestSpec("app/channel/tuijianChannel");
        GsonApiTask task =
                new GsonApiTask(getActivity(), get, ChannelTuijianChannelResult.class);
        task.setShowDialog(showLoading);
        task.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object result) {
                // hideAll runs for every result, success or failure, before the subclass handles
                // it.
                hideAll();
                onLoadResult(isRefresh, isLoadMore, task, result);
            }
        });
        task.start();
    }

    /**
     * 接收推荐频道数据.
     * @param channel 推荐频道的数据实体
     */
    public void onEventMainThread(RecommendChannelHolder channel) {
        ChannelTuijianChannelResult data = channel.getRecommendChannel();
        // A holder without data falls back to a network fetch with the dialog shown.
        if (data == null) {
            loadData(true, false, false);
            return;
        }
        hideAll();
        onDataLoaded(data);
    }

    protected abstract void onDataLoaded(ChannelTuijianChannelResult data);

    protected abstract void onLoadResult(boolean refresh, boolean loadMore, ApiTask task,
                                         Object result);

    protected abstract void initViews(View base);
}
