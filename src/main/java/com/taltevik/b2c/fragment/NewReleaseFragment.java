/*
 * Shows the new-release channel: an auto-cycling image banner above a two-column product grid,
 * both filled from one GET to "app/channel/newRelease" parsed into NewReleaseResult. The first
 * load runs from onViewCreated, and onRetry reloads the same way, both with the full loading view.
 * Pull-to-refresh reloads without it, behind the refresh header. loadData keeps at most one task
 * in the request field, and onDestroyView cancels that task. Tapping a product opens its detail
 * screen, and tapping a banner image hands its URL to UrlRouter.
 */
package com.taltevik.b2c.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.ProductDetailActivity;
import com.taltevik.b2c.adapter.RecommendProductsAdapter;
import com.taltevik.b2c.common.UrlRouter;
import com.taltevik.b2c.fragment.base.NetworkFragment;
import com.taltevik.b2c.model.ImageLoop;
import com.taltevik.b2c.model.NewReleaseResult;
import com.taltevik.b2c.model.RecommendResult;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.net.base.GetRequestSpec;
import com.taltevik.b2c.net.base.GsonApiTask;
import com.taltevik.b2c.util.DisplayUtil;
import com.taltevik.b2c.util.ListUtils;
import com.taltevik.b2c.view.HeaderFooterAdapter;
import com.taltevik.b2c.view.ImageLoopSlider;
import com.taltevik.b2c.view.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class NewReleaseFragment extends NetworkFragment{

    private SuperSwipeRefreshLayout refreshLayout;
    /**
     * Only onRefresh of this listener does anything; it reloads without the full-screen loading
     * view.
     */
    private RefreshListener refreshListener =new RefreshListener();
    private RecommendProductsAdapter adapter;
    /**
     * Holds the latest request so that a new load or the view teardown can cancel it.
     */
    private GsonApiTask request;
    private ImageLoopSlider loopSlider;

    public static NewReleaseFragment newInstance(){
        return new NewReleaseFragment();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_new_release;
    }

    @Override
    public void onViewReady(View rootView) {
        super.onViewReady(rootView);
        loopSlider=(ImageLoopSlider)rootView.findViewById(R.id.new_release_imageLoopSlider);
        refreshLayout = (SuperSwipeRefreshLayout) rootView.findViewById(R.id.srl_refresh);
        // Inflated with a null parent, so the layout params on the header's XML root are not
        // applied by the inflater.
        View refreshHead = LayoutInflater.from(getActivity()).inflate(R.layout.layout_home_refresh_head,null);
        refreshLayout.setHeaderView(refreshHead);
        refreshLayout.setOnPullRefreshListener(refreshListener);
        RecyclerView productList = (RecyclerView) rootView.findViewById(R.id.new_release_list);
        // Two spans per row; with vertical orientation the grid fills left to right, then
        // downward.
        GridLayoutManager lm = new GridLayoutManager(getActivity(),2);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        lm.setSmoothScrollbarEnabled(true);
        lm.setAutoMeasureEnabled(true);
        productList.setLayoutManager(lm);
        productList.setHasFixedSize(true);
        // The list takes no part in nested scrolling with its parents.
        productList.setNestedScrollingEnabled(false);
        adapter = new RecommendProductsAdapter(getActivity());
        productList.setAdapter(adapter);
        adapter.setItemClickListener(new HeaderFooterAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                RecommendResult item = (RecommendResult) data;
                // Item ids reach the detail screen as strings, e.g. id 42 becomes "42".
                ProductDetailActivity.start(getActivity(),String.valueOf(item.getItemId()));
            }
        });



    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData(true);
    }

    private void loadData(boolean showLoadingView) {
        if (showLoadingView) {
            showLoading();
        }
        GetRequestSpec spec = new GetRequestSpec("app/channel/newRelease");
        // Any earlier task still in flight is cancelled before the stored task is replaced.
        if (request != null) {
            request.cancel(true);
        }
        request = new GsonApiTask(getActivity(), spec, NewReleaseResult.class);
        request.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object obj) {
                // The overlay and the pull spinner are both cleared on every result, success or
                // failure, so neither stays up after a failed refresh.
                hideAll();
                refreshLayout.setRefreshing(false);
                if (task.resultCode == 0 && obj != null){
                    NewReleaseResult result = (NewReleaseResult)obj;
                    // A null activity means the fragment detached while the request ran, and the
                    // result is then dropped.
                    if(getActivity()!=null){
                        // An empty banner or item list leaves the slider or grid showing what it
                        // had before, so a partial response does not blank earlier content.
                        if(ListUtils.isNotEmpty(result.getLoop()))
                            showLoops(result.getLoop());
                        if(ListUtils.isNotEmpty(result.getItemList())){
                            // Items are replaced, not appended, so repeated refreshes do not
                            // duplicate products.
                            adapter.clearItems();
                            adapter.addItems(result.getItemList());
                        }
                    }
                }
                else{
                    showNetError();
                }
            }
        });
        request.start();
    }

    private void showLoops(List<ImageLoop> loops) {
        if (ListUtils.isEmpty(loops)) {
            loopSlider.setVisibility(View.GONE);
        } else {
            List<ImageLoopSlider.ImageItem> list = new ArrayList<>();
            for (int i = 0; i < loops.size(); i++) {
                // Each ImageLoop rides along as its slide's tag, so the click handler can read its
                // target URL back.
                list.add(new ImageLoopSlider.ImageItem().setUrl(loops.get(i).getPic()).setTag(loops.get(i)));
            }
            loopSlider.setImages(list);
            loopSlider.startAutoCycle();
            DisplayUtil.setHeightByRatio(loopSlider,375,210);
            loopSlider.setOnItemClickListener(new ImageLoopSlider.OnItemClickListener() {
                @Override
                public void onItemClick(int position, Object tag) {
                    if (tag != null) {
                        ImageLoop item = (ImageLoop) tag;
                        UrlRouter.redirect(getActivity(),item.getUrl());
                    }
                }
            });
            loopSlider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRetry() {
        loadData(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the pending task and clears the field, so the next loadData starts with no stale
        // reference.
        if(request!=null){
            request.cancel(true);
            request = null;
        }
    }

    private class RefreshListener implements SuperSwipeRefreshLayout.OnPullRefreshListener {

        @Override
        public void onPullEnable(boolean refreshing) {

        }

        @Override
        public void onPullDistance(int distance) {

        }

        @Override
        public void onRefresh() {
            loadData(false);
        }
    }
}
