/*
 * Shown after payment. The order id comes from the "order_id" extra, or else from the second path
 * segment of the data URI. When FlavorSelector.PayFlags is enabled, loadOrderDetail fetches the
 * order and fills the receiver name, phone, address and amount. When PushFlags is also enabled, it
 * then chains loadRecommend, which fetches recommendations for the order's SKU ids into
 * listSuggestProducts. Tapping a recommendation opens its product detail. The two buttons open the
 * main screen or the order list, and back also opens the order list on tab 2.
 */
package com.taltevik.b2c.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.base.TopBarActivity;
import com.taltevik.b2c.adapter.RecommendProductsAdapter;
import com.taltevik.b2c.application.FlavorSelector;
import com.taltevik.b2c.model.OrderDetailResult;
import com.taltevik.b2c.model.RecommendListResult;
import com.taltevik.b2c.model.RecommendResult;
import com.taltevik.b2c.net.OrderDetailRequest;
import com.taltevik.b2c.net.RecommendUniformRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.util.ListUtils;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.HeaderFooterAdapter;
import com.taltevik.b2c.view.RecommendRecyclerView;

import java.util.List;

public class PaySuccessActivity extends TopBarActivity {
    /**
     * Set only by a successful loadOrderDetail. bindOrderDetail and loadRecommend read it, so they
     * run only after it is assigned.
     */
    private OrderDetailResult orderDetail;
    @BindView(R.id.ll_order_detail) LinearLayout ll_order_detail;
    @BindView(R.id.ll_recommend) LinearLayout ll_recommend;
    @BindView(R.id.tv_order_name) TextView tv_order_name;
    @BindView(R.id.tv_order_phone) TextView tv_order_phone;
    @BindView(R.id.tv_order_address) TextView tv_order_address;
    @BindView(R.id.tv_recommend_title) TextView tv_recommend_title;
    @BindView(R.id.tv_order_money) TextView tv_order_money;
    @BindView(R.id.listSuggestProducts) RecommendRecyclerView listSuggestProducts;

    /**推荐数据适配器*/
    private RecommendProductsAdapter recommendAdapter;
    /**
     * Taken from the extra or the URI. It may stay null and is then passed to OrderDetailRequest
     * as is.
     */
    private String orderId;

    /**
     * 启动
     * @param context                   Context
     * @param orderId                   Order Id
     */
    public static void start(Context context, String orderId) {
        Intent intent = new Intent(context, PaySuccessActivity.class);
        intent.putExtra("order_id", orderId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and touches only the intent, not any views.
        parseOrderId();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        // Binding must precede initRecommendList, which calls methods on listSuggestProducts.
        ButterKnife.bind(this);
        initRecommendList();
        // With the flag off, no detail or recommendations load, and both sections keep their
        // layout visibility.
        if (FlavorSelector.PayFlags.isEnabled()) {
            loadOrderDetail();
        }
    }

    /*
    初始化推荐列表
     */
    private void initRecommendList() {
        setTitle(R.string.pay_success_title);
        //数据适配器
        recommendAdapter = new RecommendProductsAdapter(this);
        //列表设置
        listSuggestProducts.setAdapter(recommendAdapter);
        // 点击某一个条目的Listener
        recommendAdapter.setItemClickListener(new HeaderFooterAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                RecommendResult result = (RecommendResult) data;
                // getItemId is turned into a String because ProductDetailActivity.start takes a
                // string id.
                ProductDetailActivity.start(getActivity(), String.valueOf(result.getItemId()));
            }
        });
    }

    private void parseOrderId() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                orderId = intent.getStringExtra("order_id");
                Logger.logInfo("PaySuccessActivity", "orderId:" + orderId);

                // With no extra and a URI path of /pay/12345, the segments are ["pay", "12345"]
                // and orderId becomes "12345".
                if (StringUtils.isEmpty(orderId)) {
                    parseOrderIdFromUri(intent);
                }
            }
        } catch (Exception e) {
            // Any exception leaves orderId at whatever was assigned before it.
            e.printStackTrace();
        }
    }

    private void parseOrderIdFromUri(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                List<String> pathSegments = uri.getPathSegments();
                if (pathSegments != null && pathSegments.size() >= 2) {
                    String first = pathSegments.get(0);
                    String second = pathSegments.get(1);
                    Logger.logInfo("PaySuccessActivity", "first:" + first + ", second:" + second);
                    // The segment is used as is, with no format check.
                    orderId = second;
                }
            }
        }
    }

    private void loadOrderDetail() {
        OrderDetailRequest request = new OrderDetailRequest(getActivity(), orderId);
        request.setRequestMethod(0);
        request.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object result) {
                // Failures and null results stay silent; only a success makes the detail section
                // visible.
                if (task.resultCode == 0) {
                    if (result != null) {
                        orderDetail = (OrderDetailResult) result;
                        ll_order_detail.setVisibility(View.VISIBLE);
                        bindOrderDetail();
                        if (FlavorSelector.PushFlags.isEnabled()) {
                            // Recommendations chain off the detail because they need
                            // orderDetail.skuIdList.
                            loadRecommend();
                        }
                    }
                }
            }
        });
        request.start();
        addTask(request);
    }

    private void loadRecommend() {
        RecommendUniformRequest recommendRequest = new RecommendUniformRequest(this, orderDetail.skuIdList);
        recommendRequest.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object result) {
                if (task.resultCode == 0) {
                    if (result != null) {
                        RecommendListResult recommend = (RecommendListResult) result;
                        // An empty list hides the section. Otherwise clearItems before addItems
                        // replaces any earlier rows.
                        if (ListUtils.isNotEmpty(recommend.recommendItemsBean)) {
                            ll_recommend.setVisibility(View.VISIBLE);
                            tv_recommend_title.setText(getString(R.string.order_detail_pay_success_title));
                            recommendAdapter.clearItems();
                            recommendAdapter.addItems(recommend.recommendItemsBean);
                        } else {
                            ll_recommend.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        recommendRequest.start();
        addTask(recommendRequest);
    }

    private void bindOrderDetail() {
        tv_order_name.setText(orderDetail.recvName);
        tv_order_phone.setText(orderDetail.recvMobile);
        tv_order_address.setText(orderDetail.recvAddr);
        // shouldPay is formatted into the total-to-pay suffix string.
        tv_order_money.setText(String.format(getString(R.string.order_detail_price_total_should_pay_suffix), orderDetail.shouldPay));
    }

    @OnClick({R.id.btn_start_my_order, R.id.btn_start_main})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_main: // 返回首页
                MainActivity.start(getActivity());
                break;
            case R.id.btn_start_my_order: // 查看订单
                // Tab 0 is the first order-list page, which holds the status -1 fragment.
                MyOrderActivity.start(getActivity(), 0);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, this opens the order list at tab index 2, the status-5
        // page in MyOrderActivity.setupFragments.
        MyOrderActivity.start(this, 2);
    }
}
