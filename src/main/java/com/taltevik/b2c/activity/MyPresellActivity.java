/*
 * Lists the user's presell items with MyAppointmentAdapter. Each loadData call creates a
 * PresellListRequest and records it in requests, so onDestroy can cancel every one. A successful
 * JSON response is wrapped in MyPresellResult, and its items are appended after an optional
 * adapter clear. The empty view shows when the adapter ends up with no rows. The activity
 * registers with EventBus in onCreate and unregisters in onDestroy. A RefreshPresellEvent reloads
 * without error views, while onRetry reloads with them.
 */
package com.taltevik.b2c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.base.NetworkActivity;
import com.taltevik.b2c.adapter.MyAppointmentAdapter;
import com.taltevik.b2c.event.RefreshPresellEvent;
import com.taltevik.b2c.model.MyPresellResult;
import com.taltevik.b2c.net.PresellListRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.util.ImageLoaderHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyPresellActivity extends NetworkActivity {
    private View emptyLayout;
    private ImageView emptyImage;
    private TextView emptyTitle;
    private TextView emptyContent;
    private PullToRefreshListView listView;
    private MyAppointmentAdapter adapter;
    /**
     * Holds the most recently started request; requests holds all of them.
     */
    private PresellListRequest request;
    /**
     * Gains one entry per loadData call and is walked in onDestroy to cancel each request.
     */
    private final List<PresellListRequest> requests = new ArrayList<PresellListRequest>();
    /**
     * Holds the last successfully parsed response, replaced on every success.
     */
    private MyPresellResult result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_my_presell);
        setTitle(R.string.mine_item_presell);
        initViews();
        initAdapter();
        loadData(true, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Every request started by a load is cancelled, not only the most recent one.
        for (PresellListRequest pending : requests) {
            pending.cancel(false);
        }
    }

    private void initViews() {

        emptyLayout = findViewById(R.id.layout_empty);
        emptyImage = (ImageView) findViewById(R.id.img_empty);
        emptyTitle = (TextView) findViewById(R.id.txt_empty_title);
        emptyContent = (TextView) findViewById(R.id.txt_empty_content);

        findViewById(R.id.txt_empty_action).setVisibility(View.GONE);

        listView = (PullToRefreshListView) findViewById(R.id.my_presell_list);
        // Pull-to-refresh is off, so reloads come only from onRetry or a RefreshPresellEvent.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    private void initAdapter() {
        adapter = new MyAppointmentAdapter(this);
        listView.setAdapter(adapter);
    }


    /**
     * clearExisting empties the adapter before new items are added. showError decides whether a
     * failure or null result shows the network error view.
     */
    private void loadData(final boolean clearExisting, final boolean showError) {
        request = new PresellListRequest(this);
        requests.add(request);
        request.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object result) {
                hideAll();
                if (task.resultCode != 0) {
                    if (showError) {
                        showNetError();
                    }
                } else {
                    if (result == null) {
                        if (showError) {
                            showNetError();
                        }

                    } else {
                        if (clearExisting) {
                            if (adapter != null) {
                                adapter.clear();
                            }
                        }
                        // The request is expected to deliver a JSONObject. Any other type fails at
                        // this cast.
                        MyPresellActivity.this.result = new MyPresellResult((JSONObject) result);
                        List<MyPresellResult.ItemListBean> presellList = MyPresellActivity.this.result.getItemList();

                        bindItems(presellList);

                        //处理订单为空的情况
                        emptyLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                        ImageLoaderHelper.displayDrawable(emptyImage, R.drawable.presell_list_empty);
                        emptyTitle.setText(R.string.my_appointment_empty_title);
                        emptyContent.setText(R.string.my_appointment_empty_content);
                        listView.onRefreshComplete();
                    }
                }
            }
        });
        request.start();
    }

    /**
     * This method is protected, so a subclass can change how parsed items reach the adapter.
     */
    protected void bindItems(List<MyPresellResult.ItemListBean> presellList) {
        adapter.addAll(presellList);
    }

    /**
     * 启动预售
     *
     * @param context
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MyPresellActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onRetry() {
        loadData(true, true);
    }

    /**
     * showError is false here, so a failed background refresh leaves the current list without an
     * error view.
     */
    public void onEventMainThread(RefreshPresellEvent event) {
        loadData(true, false);
    }
}
