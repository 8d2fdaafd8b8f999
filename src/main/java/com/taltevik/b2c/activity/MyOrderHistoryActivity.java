/*
 * Shows the tracking history of one order, taken from the "orderId" extra. The screen is a
 * ListView with an inflated header that summarizes the order. loadOrderHistory sends an
 * OrderTrackRequest. On success, bindResult appends the history items to the adapter and fills the
 * header texts. A nonzero result code shows the network error view, and onRetry sends the same
 * request again. With an empty or null order id, no request is made and the list stays empty.
 */
package com.taltevik.b2c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.base.NetworkActivity;
import com.taltevik.b2c.adapter.OrderHistoryAdapter;
import com.taltevik.b2c.model.MyOrderHistoryResult;
import com.taltevik.b2c.net.OrderTrackRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.Toaster;

/**
 * 订单追踪界面
 */

public class MyOrderHistoryActivity extends NetworkActivity {

    @BindView(R.id.listOrderHistory)
    ListView listOrderHistory;        //列表

    /**数据适配器*/
    private OrderHistoryAdapter adapter;

    /**订单编号*/
    private String orderId;

    /**
     启动
     */
    public static void start(Context context, String orderId) {
        Intent starter = new Intent(context, MyOrderHistoryActivity.class);
        starter.putExtra("orderId", orderId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_order_history);
        // Binding must precede initHeader, which calls methods on listOrderHistory.
        ButterKnife.bind(this);

        readOrderId();
        setTitle(R.string.my_order_history_title);
        // The header views are created before the request, so bindResult's text fields exist when
        // the response arrives.
        initHeader();

        loadOrderHistory();
    }

    /*
    读取订单编号
     */
    private void readOrderId() {
        // This is null when the extra is absent; loadOrderHistory then does nothing.
        orderId = getIntent().getStringExtra("orderId");
    }

    @Override
    public void onRetry() {
        // Overrides NetworkActivity's retry hook and resends the request for the same orderId.
        loadOrderHistory();
    }

    //订单摘要
    private TextView txtOrderId;
    private TextView txtStatus;
    private TextView txtTime;
    private TextView txtExpressCompany;   //物流公司
    private LinearLayout lltExpressNo;    //物流编号
    private TextView txtExpressNo;        //物流编号

    /**
     *  初始化头部
     */
    private void initHeader() {
        LayoutInflater inflater = getLayoutInflater();
        // The header is inflated without a parent because the list attaches it through
        // addHeaderView.
        View header = inflater.inflate(R.layout.header_my_order_history, null);

        txtOrderId = (TextView) header.findViewById(R.id.txt_order_id);
        txtStatus = (TextView) header.findViewById(R.id.txt_status);
        txtTime = (TextView) header.findViewById(R.id.txt_time);
        txtExpressCompany = (TextView) header.findViewById(R.id.txt_express_company);
        lltExpressNo = (LinearLayout) header.findViewById(R.id.llt_express_no);
        txtExpressNo = (TextView) header.findViewById(R.id.txt_express_no);


        //适配器
        adapter = new OrderHistoryAdapter(getActivity());

        //列表
        listOrderHistory.addHeaderView(header);
        listOrderHistory.setAdapter(adapter);
    }

    private void loadOrderHistory() {
        // For an empty or null id, no loading view is shown and no request is sent.
        if(!StringUtils.isEmpty(orderId)){
            showLoading();
            OrderTrackRequest orderTrackRequest = new OrderTrackRequest(getActivity(), orderId);
            orderTrackRequest.setRequestMethod(0);
            orderTrackRequest.setListener(new ApiTask.ResultListener() {
                @Override
                public void onResult(ApiTask task, Object result) {

                    // Loading state is cleared first, before the outcome is checked.
                    hideAll();

                    // A nonzero resultCode counts as failure. A success with a null result gets a
                    // toast instead of the error view.
                    if(task.resultCode != 0){
                        showNetError();
                    }else{
                        if(result!=null){
                            MyOrderHistoryResult myOrderHistoryResult = (MyOrderHistoryResult) result;
                            bindResult(myOrderHistoryResult);
                        }else{
                            Toaster.showToastResId(R.string.my_order_history_toast_get_history_fail);
                        }
                    }
                }
            });
            orderTrackRequest.start();
            addTask(orderTrackRequest);
        }
    }

    /*
    加载数据
     */
    private void bindResult(MyOrderHistoryResult result) {
        if (result != null) {
            // Items are appended, not replaced, so each successful load adds to the existing
            // adapter contents.
            adapter.addAll(result.items);
            txtOrderId.setText(String.format(getString(R.string.my_order_history_order_id), result.orderId));
            txtStatus.setText(String.format(getString(R.string.order_detail_status), result.stateTxt));
            txtTime.setText(String.format(getString(R.string.my_order_history_order_detail_time), result.dateSubmit));
            // The express company and number rows are hidden on every successful bind.
            txtExpressCompany.setVisibility(View.GONE);
            lltExpressNo.setVisibility(View.GONE);
        }
    }

}
