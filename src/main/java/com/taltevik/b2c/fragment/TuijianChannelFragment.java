/*
 * Shows the recommended-channel list in a pull-to-refresh list view, filling a ChannelImageAdapter
 * from ChannelTuijianChannelResult data. The base class drives loading; this fragment builds the
 * list in initViews, turns a pull gesture into loadData(false, true, false), and renders either a
 * network result through onLoadResult or sticky-event data through onDataLoaded. Both paths
 * replace the adapter contents rather than appending to them.
 */
package com.taltevik.b2c.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltevik.b2c.R;
import com.taltevik.b2c.adapter.ChannelImageAdapter;
import com.taltevik.b2c.fragment.base.BaseTuijianChannelFragment;
import com.taltevik.b2c.model.ChannelTuijianChannelResult;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.view.Toaster;

public class TuijianChannelFragment extends BaseTuijianChannelFragment {

    private PullToRefreshListView listView;
    private ChannelImageAdapter adapter;

    public static TuijianChannelFragment newInstance() {
        return new TuijianChannelFragment();
    }

    @Override
    protected void initViews(View view) {
        setupListView(view);
    }

    private void setupListView(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.contentList);
        View footer =
            LayoutInflater.from(getActivity()).inflate(R.layout.layout_tuijian_channel_footer, null);
        // The footer goes on the inner ListView before the adapter is set, since older ListView
        // versions reject footers added after setAdapter.
        listView.getRefreshableView().addFooterView(footer);
        adapter = new ChannelImageAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // A pull refresh runs without the task dialog and is marked as a refresh, so a
                // failed pull only shows a toast instead of the error state.
                loadData(false, true, false);
            }
        });
    }

    @Override
    protected void onLoadResult(boolean refresh, boolean loadMore, ApiTask task, Object result) {
        // Success needs result code 0 and a non-null body; on failure a refresh keeps the current
        // list and toasts, while any other load switches to the net-error view.
        if (task.resultCode == 0 && result != null) {
            showResult((ChannelTuijianChannelResult) result);
            // Called after every successful load, including ones that did not start from a pull
            // gesture.
            listView.onRefreshComplete();
        } else if (refresh) {
            listView.onRefreshComplete();
            Toaster.showToastResId(R.string.prompt_refresh_error);
        } else {
            showNetError();
        }
    }

    private void showResult(ChannelTuijianChannelResult result) {
        // Clearing first makes each load replace the list, so repeated refreshes do not duplicate
        // items.
        adapter.clear();
        adapter.addAll(result.getLoop());
    }

    @Override
    protected void onDataLoaded(ChannelTuijianChannelResult result) {
        showResult(result);
    }

    @Override
    public void onVisible() {
        //do nothing
    }

    @Override
    public void onHidden() {
        //do nothing
    }
}
