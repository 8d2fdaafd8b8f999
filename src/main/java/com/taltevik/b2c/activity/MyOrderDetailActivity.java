package com.taltevik.b2c.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.base.NetworkActivity;
import com.taltevik.b2c.adapter.OrderDetailProductAdapter;
import com.taltevik.b2c.adapter.RecommendProductsAdapter;
import com.taltevik.b2c.application.FlavorSelector.PayFlags;
import com.taltevik.b2c.application.FlavorSelector.PushFlags;
import com.taltevik.b2c.common.AppPaths;
import com.taltevik.b2c.fragment.StockFirstFragment;
import com.taltevik.b2c.model.OrderDetailResult;
import com.taltevik.b2c.model.RecommendListResult;
import com.taltevik.b2c.model.RecommendResult;
import com.taltevik.b2c.net.OrderDetailRequest;
import com.taltevik.b2c.net.RecommendUniformRequest;
import com.taltevik.b2c.net.CancelOrderRequest;
import com.taltevik.b2c.net.EnsureGetGoodsRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.payment.PaymentActivity;
import com.taltevik.b2c.update.DownloadTask;
import com.taltevik.b2c.util.DeviceUtil;
import com.taltevik.b2c.util.ListUtils;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.PriceTextView;
import com.taltevik.b2c.view.RecommendRecyclerView;
import com.taltevik.b2c.view.ScrollContainerListView;
import com.taltevik.b2c.view.Toaster;
import com.taltevik.b2c.view.HeaderFooterAdapter;
import com.taltevik.b2c.view.MessageDialog;
import com.taltevik.b2c.view.popup.OrderCancelPopup;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderDetailActivity extends NetworkActivity {
    /**
     * Log tag, used by downloadInvoice's verbose message.
     */
    private static final String TAG = MyOrderDetailActivity.class.getSimpleName();

    /**
     * Intent extra key shared by start and readOrderId; both must use the same string.
     */
    private static final String extra_order_id = "orderId";

    /**
     * Fields from here down are filled by the generated ViewBinder when ButterKnife.bind runs in
     * onCreate and are nulled by its unbind. Each id must exist in the content layout or bind
     * throws.
     */
    @BindView(R.id.txt_tips)
    TextView txtTips;
    @BindView(R.id.txt_express_company)
    TextView txtExpressCompany;
    @BindView(R.id.txt_express_no)
    TextView txtExpressNo;
    @BindView(R.id.llt_express_no)
    LinearLayout lltExpressNo;
    @BindView(R.id.txt_history_status)
    TextView txtHistoryStatus;
    @BindView(R.id.txt_history_time)
    TextView txtHistoryTime;
    @BindView(R.id.llt_history_detail)
    LinearLayout lltHistoryDetail;
    /**
     * Clickable row that opens the full history through onClick. Its visibility, together with
     * lltHistoryDetail's, decides whether lltOrderDetailHistory is shown.
     */
    @BindView(R.id.llt_history)
    LinearLayout lltHistory;
    @BindView(R.id.llt_order_detail_history)
    LinearLayout lltOrderDetailHistory;
    /**
     * 订单生成时间
     */
    @BindView(R.id.txtTime)
    TextView txtTime;
    /**
     * 订单id
     */
    @BindView(R.id.txtId)
    TextView txtId;
    /**
     * 应付金额
     */
    @BindView(R.id.txtMoney)
    TextView txtMoney;
    /**
     * 支付栏
     */
    @BindView(R.id.rltToPayBar)
    RelativeLayout rltToPayBar;

    /**
     * 取消订单
     */
    @BindView(R.id.txtCancel)
    TextView txtCancel;
    /**
     * 去支付
     */
    @BindView(R.id.txtPay)
    TextView txtToPay;
    /**
     * 订单状态
     */
    @BindView(R.id.txtStatus)
    TextView txtStatus;

    /**
     * Filled from orderDetail.sub_item through productAdapter.
     */
    @BindView(R.id.list_products)
    ScrollContainerListView listProducts;
    @BindView(R.id.llt_section_bottom_bar)
    LinearLayout lltSectionBottomBar;

    /**
     * 收件人姓名
     */
    @BindView(R.id.txt_name)
    TextView txtName;
    /**
     * 收件人电话
     */
    @BindView(R.id.txt_phone)
    TextView txtPhone;
    /**
     * 收件人地址
     */
    @BindView(R.id.txt_address)
    TextView txtAddress;

    /**
     * 发票类型
     */
    @BindView(R.id.txtInvoiceType)
    TextView txtInvoiceType;
    /**
     * 查看发票
     */
    @BindView(R.id.txtInvoiceView)
    TextView txtInvoiceView;
    /**
     * 发票信息
     */
    @BindView(R.id.llInvoiceInfo)
    LinearLayout llInvoiceInfo;
    /**
     * 发票抬头
     */
    @BindView(R.id.llInvoiceTitle)
    LinearLayout llInvoiceTitle;
    /**
     * 发票抬头
     */
    @BindView(R.id.txtInvoiceTitle)
    TextView txtInvoiceTitle;
    /**
     * 发票纳税人识别号
     */
    @BindView(R.id.llInvoiceCode)
    LinearLayout llInvoiceCode;
    /**
     * 发票纳税人识别号
     */
    @BindView(R.id.txtInvoiceCode)
    TextView txtInvoiceCode;
    /**
     * 发票内容
     */
    @BindView(R.id.llInvoiceContent)
    LinearLayout llInvoiceContent;
    /**
     * 发票内容
     */
    @BindView(R.id.txtInvoiceContent)
    TextView txtInvoiceContent;
    /**
     * 付款信息
     */
    @BindView(R.id.llPayment)
    LinearLayout llPayment;
    /**
     * 优惠
     */
    @BindView(R.id.llDiscount)
    LinearLayout llDiscount;
    /**
     * 付款方式
     */
    @BindView(R.id.txtPayment)
    TextView txtPayment;
    /**
     * 商品总价
     */
    @BindView(R.id.txtTotalPrice)
    PriceTextView txtTotalPrice;
    /**
     * 运费
     */
    @BindView(R.id.txtFreight)
    PriceTextView txtFreight;
    /**
     * 优惠
     */
    @BindView(R.id.txtDiscount)
    TextView txtDiscount;
    /**
     * 实付款
     */
    @BindView(R.id.txtRealMoney)
    PriceTextView txtRealMoney;

    /**
     * Text comes from a format string resource filled with orderServiceInfo.serviceTime.
     */
    @BindView(R.id.txtServiceTime)
    TextView txtServiceTime;

    /**
     * Made visible only when the recommendation request returns a non-empty list, and hidden when
     * it returns an empty one.
     */
    @BindView(R.id.ll_recommend)
    LinearLayout llRecommend;
    @BindView(R.id.listSuggestProducts)
    RecommendRecyclerView listSuggestProducts;


    @BindView(R.id.transparent_background_ll)
    LinearLayout transparent_background_ll;

    /**
     * Order id read from the intent extra. It is used for the detail, cancel, chat and payment
     * requests and for the invoice file name.
     */
    private String orderId;
    /**
     * Last successfully loaded detail. It is null until the first detail request succeeds and is
     * replaced on each reload.
     */
    private OrderDetailResult orderDetail;

    private OrderDetailProductAdapter productAdapter;
    private RecommendProductsAdapter suggestAdapter;

    /**
     * Launches this screen. orderId goes into the extra that readOrderId reads back, and it is the
     * only input the page needs.
     */
    public static void start(Context context, String orderId) {
        Intent intent = new Intent(context, MyOrderDetailActivity.class);
        intent.putExtra(extra_order_id, orderId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks up every @BindView id in it.
        setContentView(R.layout.activity_order_detail);
        ButterKnife.bind(this);

        // Order matters: loadOrderDetail sends orderId, and its callback fills the adapters that
        // initViews creates.
        readOrderId();
        initViews();
        loadOrderDetail();
    }

    private void readOrderId() {
        orderId = getExtraSafely(extra_order_id);
    }

    private void initViews() {
        setTitle(R.string.title_order_detail);
        // Adapters are created once here; each load clears and refills them rather than making new
        // ones.
        productAdapter = new OrderDetailProductAdapter(this);
        listProducts.setAdapter(productAdapter);
        listProducts.setFocusable(false);

        suggestAdapter = new RecommendProductsAdapter(this);
        listSuggestProducts.setAdapter(suggestAdapter);
        // A clicked recommendation opens its product page. data is the adapter's item, cast to
        // RecommendResult, and its item id is turned into a string for ProductDetailActivity.
        suggestAdapter.setItemClickListener(new HeaderFooterAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                final RecommendResult result = (RecommendResult) data;
                ProductDetailActivity.start(getActivity(), String.valueOf(result.getItemId()));
            }
        });
    }

    /**
     * The ids listed here are the ones the ViewBinder wires to this method, so adding one needs a
     * matching case below. txtCancel and txtPay sit in the pay bar, while the bottom-bar buttons
     * made by addTodoButton use their own listeners.
     */
    @OnClick({
            R.id.txtCustomer,
            R.id.txtCustomerTelephone,
            R.id.txtCancel,
            R.id.txtPay,
            R.id.llt_history
    })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtCustomer:
                openCustomerChat();
                break;
            case R.id.txtCustomerTelephone:
                callService();
                break;
            case R.id.txtCancel:
                showCancelDialog();
                break;
            case R.id.txtPay:
                goToPayment();
                break;
            case R.id.llt_history:
                openHistory();
                break;
        }
    }

    /**
     * Dials the service number carried in the loaded detail, so it depends on a completed detail
     * load.
     */
    private void callService() {
        DeviceUtil.dial(this, orderDetail.orderServiceInfo.serviceTelephone);
    }

    /**
     * Opens the order's chat page through a relative path that carries orderId as a query
     * parameter. Nothing happens when orderId is empty.
     */
    private void openCustomerChat() {
        if (StringUtils.isNotEmpty(orderId)) {
            SingleWebViewActivity.startWithBaseUrl(getActivity(), "/app/im/redirectOrderLink?orderId=" + orderId);
        }
    }

    /**
     * PaymentActivity needs only the id; the click is ignored when orderId is empty.
     */
    private void goToPayment() {
        if (StringUtils.isNotEmpty(orderId)) {
            PaymentActivity.start(getActivity(), orderId);
        }
    }

    /**
     * Uses the id from the loaded detail rather than the extra, and ignores the click until a
     * detail has loaded.
     */
    private void openHistory() {
        if (orderDetail != null) {
            MyOrderHistoryActivity.start(getActivity(), orderDetail.orderId);
        }
    }

    /**
     * Starts the detail request and hands it to addTask. A non-zero resultCode and a null result
     * both lead to showNetError, and onRetry runs this method again.
     */
    private void loadOrderDetail() {
        showLoading();
        final OrderDetailRequest request = new OrderDetailRequest(getActivity(), orderId);
        request.setRequestMethod(0);
        request.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask api, Object object) {
                if (api.resultCode != 0) {
                    showNetError();
                    return;
                }

                if (object == null) {
                    showNetError();
                    return;
                }

                // Stored in the field before showOrderDetail runs, because that method reads the
                // field instead of taking a parameter.
                orderDetail = (OrderDetailResult) object;
                // The views are filled before hideAll, so the page never appears with empty
                // fields.
                showOrderDetail();

                // 按规则显示推荐信息
                if (PushFlags.isRecommendEnabled()) {
                    // Fired without waiting; hideAll below does not depend on its result.
                    loadRecommend();
                }

                hideAll();
            }
        });
        request.start();
        addTask(request);
    }

    /**
     * Requests recommendations for the order's SKU ids, so it must run after orderDetail is set. A
     * failure or null result returns silently and leaves llRecommend as it was.
     */
    private void loadRecommend() {
        final RecommendUniformRequest request = new RecommendUniformRequest(this, orderDetail.skuIdList);
        request.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask api, Object object) {

                if (api.resultCode != 0) {
                    return;
                }


                if (object == null) {
                    return;
                }

                RecommendListResult recommendListResult = (RecommendListResult) object;
                if (ListUtils.isNotEmpty(recommendListResult.recommendItemsBean)) {
                    llRecommend.setVisibility(View.VISIBLE);
                    // Clearing first makes a reload replace the suggestions instead of appending
                    // to them.
                    suggestAdapter.clearItems();
                    suggestAdapter.addItems(recommendListResult.recommendItemsBean);
                } else {
                    llRecommend.setVisibility(View.GONE);
                }
            }
        });
        request.start();
        addTask(request);
    }

    /**
     * Fills every section from orderDetail. The tips text and the history detail row are only ever
     * made visible here, never hidden, so a reload without that data keeps the earlier state.
     */
    private void showOrderDetail() {
        // With no detail, nothing is filled and hideAll runs instead.
        if (orderDetail == null) {
            hideAll();
            return;
        }

        if (StringUtils.isNotEmpty(orderDetail.orderNoticeTxt)) {
            txtTips.setVisibility(View.VISIBLE);
            // orderNoticeTxt is parsed as HTML, so tags in it are rendered rather than shown as
            // text.
            txtTips.setText(Html.fromHtml(orderDetail.orderNoticeTxt));
        }
        // Only the first log entry, deal_log[0], is shown here; lltHistory opens the full history
        // page.
        if (!ListUtils.isEmpty(orderDetail.deal_log)) {
            lltHistoryDetail.setVisibility(View.VISIBLE);
            txtHistoryStatus.setText(orderDetail.deal_log[0].msg);
            txtHistoryTime.setText(orderDetail.deal_log[0].time);

            // 隐藏物流信息
            txtExpressCompany.setVisibility(View.GONE);
            lltExpressNo.setVisibility(View.GONE);

            // Hides the history section only when both the entry row and the detail row are gone.
            // Within this branch the detail row has just been made visible.
            lltOrderDetailHistory.setVisibility(lltHistory.getVisibility() == View.GONE && lltHistoryDetail.getVisibility() == View.GONE ? View.GONE : View.VISIBLE);
        }

        txtTime.setText(orderDetail.dateSubmit);
        txtId.setText(orderDetail.orderId);
        // The pay bar needs both orderState 1 and the pay-bar flag. With the flag off,
        // addTodoButton puts the pay and cancel buttons in the bottom bar instead.
        if (orderDetail.orderState == 1 && PayFlags.isPayBarEnabled()) {
            rltToPayBar.setVisibility(View.VISIBLE);
        } else {
            rltToPayBar.setVisibility(View.GONE);
        }
        // shouldPay is inserted into a format string from resources; the same value is shown again
        // as the real amount further down.
        txtMoney.setText(String.format(
                getString(R.string.order_detail_price_total_should_pay_suffix),
                orderDetail.shouldPay));

        // A colour string from the server is parsed with Color.parseColor, which accepts forms
        // such as #RRGGBB. An unparsable value throws, and the status falls back to
        // common_text_dark. With no colour string the text keeps its current colour.
        String colorStr = orderDetail.orderStateTxtColor;
        if (StringUtils.isNotEmpty(colorStr)) {
            try {
                int color = Color.parseColor(colorStr);
                txtStatus.setTextColor(color);
            } catch (Exception e) {
                e.printStackTrace();
                txtStatus.setTextColor(ContextCompat.getColor(this, R.color.common_text_dark));
            }
        }
        txtStatus.setText(orderDetail.orderStateTxt);

        // Cleared before refilling so a retry shows only the new items.
        productAdapter.clear();
        productAdapter.addAll(orderDetail.sub_item);

        txtName.setText(orderDetail.recvName);
        txtPhone.setText(orderDetail.recvMobile);
        txtAddress.setText(orderDetail.recvAddr);

        txtInvoiceType.setText(orderDetail.dealInvoiceTypeName);
        // The view-invoice link appears only when there is an electronic invoice URL. Its listener
        // reads orderDetail.eInvoiceUrl at click time, so it uses whichever detail is current
        // then.
        if (StringUtils.isNotEmpty(orderDetail.eInvoiceUrl)) {
            txtInvoiceView.setVisibility(View.VISIBLE);
            txtInvoiceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadInvoice(orderDetail.eInvoiceUrl);
                }
            });
        } else {
            txtInvoiceView.setVisibility(View.GONE);
        }
        // dealInvoiceTypeName must be non-null, since equals is called on it. A name equal to the
        // fixed label compared here hides the whole invoice block. Otherwise the title, code and
        // content rows each show only when their text is non-empty.
        if (orderDetail.dealInvoiceTypeName.equals("不开发票")) {
            llInvoiceInfo.setVisibility(View.GONE);
        } else {
            llInvoiceInfo.setVisibility(View.VISIBLE);
            if (StringUtils.isNotEmpty(orderDetail.dealInvoiceTitle)) {
                llInvoiceTitle.setVisibility(View.VISIBLE);
                txtInvoiceTitle.setText(orderDetail.dealInvoiceTitle);
            } else {
                llInvoiceTitle.setVisibility(View.GONE);
            }
            if (StringUtils.isNotEmpty(orderDetail.dealInvoiceCode)) {
                llInvoiceCode.setVisibility(View.VISIBLE);
                txtInvoiceCode.setText(orderDetail.dealInvoiceCode);
            } else {
                llInvoiceCode.setVisibility(View.GONE);
            }
            if (StringUtils.isNotEmpty(orderDetail.dealInvoiceContentName)) {
                llInvoiceContent.setVisibility(View.VISIBLE);
                txtInvoiceContent.setText(orderDetail.dealInvoiceContentName);
            } else {
                llInvoiceContent.setVisibility(View.GONE);
            }
        }


        // Price, freight and real amount go to PriceTextView as raw strings. The discount row
        // shows only when hasTotalDiscount is set, and its text is formatted through a string
        // resource.
        txtTotalPrice.setText(orderDetail.price);
        txtFreight.setText(orderDetail.totalFee);
        if (orderDetail.hasTotalDiscount) {
            llDiscount.setVisibility(View.VISIBLE);
            txtDiscount.setText(String
                    .format(getString(R.string.order_detail_discount),
                            orderDetail.totalDiscount));
        } else {
            llDiscount.setVisibility(View.GONE);
        }
        txtRealMoney.setText(orderDetail.shouldPay);

        txtServiceTime.setText(String.format(getString(R.string.order_detail_customer_service_time), orderDetail.orderServiceInfo.serviceTime));

        OrderDetailResult.ToDo[] todos = orderDetail.todo;
        if (!ListUtils.isEmpty(todos)) {
            lltSectionBottomBar.removeAllViews();
            for (OrderDetailResult.ToDo todo : todos) {
                addTodoButton(todo);
            }
        }

        DeviceUtil.updateVisibility(lltSectionBottomBar, lltSectionBottomBar);
    }

    /**
     * A retry re-runs the whole detail load, including the recommendation request when it is
     * enabled.
     */
    @Override
    public void onRetry() {
        loadOrderDetail();
    }

    /**
     * The file name comes from a resource pattern filled with orderId, so each order maps to one
     * file in the download directory. If that file already exists, no download starts and the
     * success prompt shows its path. Otherwise a start toast appears, and DownloadTask reports
     * success or failure through toasts while progress is ignored.
     */
    private void downloadInvoice(String invoiceUrl) {
        final File invoiceFile = new File(AppPaths.getInstance().getDownloadDir(),
                getString(R.string.order_detail_electro_invoice_file_name_pattern, orderId));
        if (invoiceFile.exists()) {
            Logger.logVerbose(TAG, "file already downloaded");
            Toaster.showText(
                    getString(R.string.order_detail_electro_invoice_prompt_download_success,
                            invoiceFile.getPath()));
        } else {
            Toaster.showToastResId(
                    R.string.order_detail_electro_invoice_prompt_download_start);
            new DownloadTask(invoiceUrl, invoiceFile.getPath(), true)
                    .setListener(new DownloadTask.DownloadListener() {
                        @Override
                        public void onSuccess() {
                            Toaster.showText(getString(
                                    R.string.order_detail_electro_invoice_prompt_download_success,
                                    invoiceFile.getPath()));
                        }

                        @Override
                        public void onFailure() {
                            Toaster.showToastResId(
                                    R.string.order_detail_electro_invoice_prompt_download_fail);
                        }

                        @Override
                        public void onProgress(int progress) {
                        }
                    }).start();
        }
    }

    /**
     * Shows the reason popup anchored to the window's decor view; choosing a reason sends the
     * cancel request with it.
     */
    private void showCancelDialog() {
        OrderCancelPopup cancelPopup = new OrderCancelPopup(getActivity());
        cancelPopup.setReasonListener(new OrderCancelPopup.ReasonListener() {
            @Override
            public void onReasonSelected(String reason) {
                cancelOrder(reason);
            }
        });
        cancelPopup.show(getActivity().getWindow().getDecorView());
    }

    /**
     * Success needs resultCode 0, a non-null result, and isSuccess true in the JSON parsed from
     * result.toString(). Then a toast, the order-list update event and finish follow. The fail
     * toast appears only for a non-zero code or a null result; a body with isSuccess false, or one
     * that fails to parse, shows nothing.
     */
    private void cancelOrder(String reason) {
        final CancelOrderRequest request = new CancelOrderRequest(getActivity(), orderId, reason);
        request.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask api, Object object) {
                if (api.resultCode == 0 && object != null) {
                    // 成功
                    try {
                        JSONObject json = new JSONObject(object.toString());
                        if (json.optBoolean("isSuccess")) {
                            Toaster.showToastResId(R.string.order_detail_cancel_success);
                            // 通知订单列表更新
                            de.greenrobot.event.EventBus.getDefault().post("event_update_order_list");
                            // 取消成功，关闭本页
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // 失败
                    Toaster.showToastResId(R.string.order_detail_cancel_fail);
                }
            }
        });
        request.start();
        addTask(request);
    }

    private void addTodoButton(final OrderDetailResult.ToDo item) {
        // 支付栏显示时，去支付和取消订单按钮不放在底部栏
        if (item.todo != OrderDetailResult.ToDo.TO_DO_PAY && item.todo != OrderDetailResult.ToDo.TO_DO_CANCEL || !PayFlags.isPayBarEnabled()) {
            final TextView button = (TextView) LayoutInflater.from(this)
                    .inflate(R.layout.layout_todo_button,
                            lltSectionBottomBar, false);
            button.setText(item.msg);
            // Pay and comment buttons are marked selected; every other kind is set unselected
            // explicitly.
            if (item.todo == OrderDetailResult.ToDo.TO_DO_PAY || item.todo == OrderDetailResult.ToDo.TO_DO_COMMENT) {
                button.setSelected(true);
            } else {
                button.setSelected(false);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (item.todo) {
                        case OrderDetailResult.ToDo.TO_DO_PAY:
                            goToPayment();
                            break;
                        case OrderDetailResult.ToDo.TO_DO_CANCEL:
                            showCancelDialog();
                            break;
                        case OrderDetailResult.ToDo.TO_DO_COMMENT:
                            // 去评价
                            EvaluateSubmitActivity.start(MyOrderDetailActivity.this, orderDetail.orderId);
                            break;
                        case OrderDetailResult.ToDo.TO_DO_STOCK_FIRST:
                            // The stock-first fragment receives the item array and order id in a
                            // Bundle, under the keys data and orderId.
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("data", orderDetail.sub_item);
                            bundle.putString("orderId", orderDetail.orderId);
                            StockFirstFragment.show(getSupportFragmentManager(), bundle);
                            break;
                        case OrderDetailResult.ToDo.TO_DO_ENSURE_GET_GOODS:
                            // 确认收货
                            confirmReceipt(orderDetail.orderId);
                            break;
                    }
                }
            });
            lltSectionBottomBar.addView(button, 0);
        }
    }

    /**
     * 确认收货
     */
    public void confirmReceipt(final String orderId) {
        // The receipt request is built only when the positive button is pressed. On isSuccess the
        // dialog is dismissed, a toast and the order-list event follow, and the page closes. A
        // non-zero code shows the network error toast, and any other outcome shows nothing.
        new MessageDialog.Builder(this)
                .setMessage(getResources().getString(R.string.my_order_confirm_get_goods_dialog_title))
                .setPositiveButton(getResources().getString(R.string.my_order_confirm_get_goods_dialog_positive_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        final EnsureGetGoodsRequest request = new EnsureGetGoodsRequest(MyOrderDetailActivity.this, orderId);
                        request.setListener(new ApiTask.ResultListener() {

                            @Override
                            public void onResult(ApiTask api, Object object) {
                                if (api.resultCode != 0) {
                                    Toaster.showToastResId(R.string.network_error);
                                } else {
                                    try {
                                        if (object != null) {
                                            JSONObject json = new JSONObject(object.toString());
                                            if (json.optBoolean("isSuccess")) {// 成功
                                                dialog.dismiss();
                                                Toaster.showText(getResources().getString(
                                                        R.string.my_order_ensure_get_goods_success));
                                                // 通知订单列表更新
                                                de.greenrobot.event.EventBus.getDefault().post("event_update_order_list");
                                                if (getActivity() != null) {
                                                    getActivity().finish();
                                                }
                                            }

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        request.start();
                        addTask(request);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.my_order_confirm_get_goods_dialog_negatived_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {

                    }
                }).show();
    }

}
