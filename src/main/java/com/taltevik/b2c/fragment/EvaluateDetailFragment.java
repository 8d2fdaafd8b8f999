/*
 * Shows a paged list of one item's comments inside NetworkFragment's loading, error and retry
 * states. The first page loads once the view is created, and again on retry or pull-to-refresh.
 * Reaching the last visible item asks for the next page, and the loading flag keeps that listener
 * from sending a second request while one is pending. loadEvaluates tracks pageIndex and the
 * server's hasNextPage, clears the adapter when a first page arrives and appends each page's
 * comments. If the first page has no comments, it shows the empty layout instead.
 */
package com.taltevik.b2c.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltevik.b2c.R;
import com.taltevik.b2c.adapter.EvaluateDetailAdapter;
import com.taltevik.b2c.fragment.base.NetworkFragment;
import com.taltevik.b2c.model.Evaluate;
import com.taltevik.b2c.model.EvaluateListResult;
import com.taltevik.b2c.net.CommentListRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.util.ListUtils;
import com.taltevik.b2c.view.Toaster;

import java.util.ArrayList;
import java.util.List;

public class EvaluateDetailFragment extends NetworkFragment{

    private PullToRefreshListView evaluateList;
    private EvaluateDetailAdapter evaluateAdapter;
    private RefreshListener refreshListener = new RefreshListener();
    private LastItemListener lastItemListener = new LastItemListener();
    private LinearLayout noEvaluateLayout;
    private List<Evaluate> evaluates = new ArrayList<Evaluate>();
    private EvaluateListResult listResult;
    /**
     * Page number of the latest request; first-page loads set it to 1.
     */
    private int pageIndex;
    /**
     * Taken from the last page shown with comments. It stays false until such a page arrives, so
     * asking for more before then only shows a toast.
     */
    private boolean hasNextPage;
    /**
     * Set by LastItemListener and cleared when a response arrives.
     */
    private boolean loading = false;
    private int type;
    private String itemId;

    public static EvaluateDetailFragment newInstance(int type,String itemId) {
        EvaluateDetailFragment fragment = new EvaluateDetailFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("itemId", itemId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            type = arguments.getInt("type");
            itemId = arguments.getString("itemId");
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_evaluate_detail;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts with the first page and shows the loading indicator.
        loadEvaluates(itemId,true,true);
    }

    @Override
    public void onViewReady(View contentView) {
        super.onViewReady(contentView);
        initViews(contentView);
    }

    protected void initViews(View v) {
        noEvaluateLayout = (LinearLayout)v.findViewById(R.id.ll_no_evaluate);
        evaluateList = (PullToRefreshListView)v.findViewById(R.id.ptr_evaluate_list);
        evaluateAdapter = new EvaluateDetailAdapter(getActivity());
        evaluateList.setAdapter(evaluateAdapter);
        evaluateList.setOnRefreshListener(refreshListener);
        evaluateList.setOnLastItemVisibleListener(lastItemListener);
    }

    private void loadEvaluates(String itemId,final boolean showLoading,final boolean firstPage){
        if (showLoading){
            showLoading();
        }
        // Paging past the last page shows a toast and sends no request; first-page loads are never
        // blocked here.
        if (!firstPage && !hasNextPage){
            Toaster.showText("没有更多了");
            return;
        }

        // first page restarts at 1, otherwise move on to the next page
        int index;
        if (firstPage){
            index = 1;
        }else{
            // With pageIndex at 2, this asks for page 3; a refresh goes back to 1.
            index = pageIndex + 1;
            pageIndex = index;
        }
        pageIndex = index;
        CommentListRequest request = new CommentListRequest(getActivity(),type,itemId,pageIndex);
        request.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object data) {
                // Every response, good or bad, ends the loading state and stops the
                // pull-to-refresh animation.
                loading = false;
                hideAll();
                evaluateList.onRefreshComplete();
                if (task.resultCode != 0) {
                    showNetError();
                    return;
                }
                if (data == null){
                    // A null payload is reported only when paging; on a first page it leaves the
                    // current content as it is.
                    if (!firstPage) {
                        showNetError();
                    }
                    return;
                }
                // Old items are cleared only once a first page actually arrives, so a failed
                // refresh keeps them.
                if (firstPage && evaluateAdapter != null) {
                    evaluateAdapter.clear(true);
                }
                listResult = (EvaluateListResult)data;
                // An empty first page swaps the list for the empty layout, while an empty later
                // page still goes through showEvaluates.
                if (firstPage && ListUtils.isEmpty(listResult.getData().getCommentList())){
                    noEvaluateLayout.setVisibility(View.VISIBLE);
                    evaluateList.setVisibility(View.GONE);
                }else {
                    noEvaluateLayout.setVisibility(View.GONE);
                    evaluateList.setVisibility(View.VISIBLE);
                    showEvaluates();
                }
            }
        });
        request.start();
    }

    private void showEvaluates() {
        // hasNextPage is not updated when the first page contains no comments.
        hasNextPage = listResult.getData().isHasNextPage();
        evaluates = listResult.getData().getCommentList();
        evaluateList.onRefreshComplete();
        // Appends, so each later page follows the earlier ones.
        evaluateAdapter.addAll(evaluates);
    }

    @Override
    public void onRetry() {
        loadEvaluates(itemId,true,true);
    }

    private class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            loadEvaluates(itemId,false,true);
        }
    }

    private class LastItemListener implements PullToRefreshBase.OnLastItemVisibleListener {
        @Override
        public void onLastItemVisible() {
            if (!loading) {
                loading = true;
                // Loads without the loading indicator, asking for the next page rather than the
                // first.
                loadEvaluates(itemId,false,false);
            }
        }
    }
}
