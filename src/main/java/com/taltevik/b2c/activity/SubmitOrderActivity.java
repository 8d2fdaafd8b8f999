/*
 * Runs the checkout screen. It loads the current order from the server and fills the address,
 * invoice, product list, price and coupon areas, then submits the order. Three requests
 * (requestCurrentOrder, requestOrderForAddress, resubmitWithoutNoStock) each feed showOrder, which
 * stores the address in orderAddress; submitOrder checks that field and the agreement box before
 * sending. A successful submit opens payment and finishes. An out-of-stock reply fills
 * noStockProducts and noStockSkuList and shows a dialog whose continue action asks the server to
 * drop those SKUs. Returns from the address, invoice and coupon screens, and OrderChangedEvent
 * posts, trigger reloads.
 */
package com.taltevik.b2c.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.base.NetworkActivity;
import com.taltevik.b2c.adapter.SubmitOrderNoStockAdapter;
import com.taltevik.b2c.adapter.SubmitOrderProductsAdapter;
import com.taltevik.b2c.analytics.AnalyticsUtil;
import com.taltevik.b2c.application.FlavorSelector;
import com.taltevik.b2c.event.OrderChangedEvent;
import com.taltevik.b2c.event.OrderSubmittedEvent;
import com.taltevik.b2c.fragment.ChooseCouponDialogFragment;
import com.taltevik.b2c.model.Address;
import com.taltevik.b2c.model.CurrentOrderResult;
import com.taltevik.b2c.model.OrderPriceBean;
import com.taltevik.b2c.net.CurrentOrderRequest;
import com.taltevik.b2c.net.DeleteNoStockSkusRequest;
import com.taltevik.b2c.net.SaveAddressRequest;
import com.taltevik.b2c.net.SubmitOrderRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.payment.PaymentActivity;
import com.taltevik.b2c.util.AppUtil;
import com.taltevik.b2c.util.DeviceUtil;
import com.taltevik.b2c.util.ListUtils;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.util.ViewUtil;
import com.taltevik.b2c.view.MessageDialog;
import com.taltevik.b2c.view.ScrollContainerListView;
import com.taltevik.b2c.view.SectionRowView;
import com.taltevik.b2c.view.Toaster;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单页面
 */

public class SubmitOrderActivity extends NetworkActivity {
    /**
     * Log tag for Logger calls in submit and no-stock parsing.
     */
    private static final String TAG = SubmitOrderActivity.class.getSimpleName();
    @BindView(R.id.areaNoAddress)
    TextView areaNoAddress;
    @BindView(R.id.txtAddressPhone)
    TextView txtAddressPhone;
    @BindView(R.id.txtAddressName)
    TextView txtAddressName;
    @BindView(R.id.txtAddressDefault)
    TextView txtAddressDefault;
    @BindView(R.id.txtAddressDetail)
    TextView txtAddressDetail;
    @BindView(R.id.areaAddressInfo)
    LinearLayout areaAddressInfo;
    @BindView(R.id.areaCouponInfo)
    SectionRowView areaCouponInfo;
    @BindView(R.id.areaBillInfo)
    SectionRowView areaBillInfo;

    @BindView(R.id.txtPriceTotal)
    SectionRowView txtPriceTotal;
    @BindView(R.id.txtDiscount)
    SectionRowView txtDiscount;
    @BindView(R.id.txtCouponDiscount)
    SectionRowView txtCouponDiscount;
    @BindView(R.id.txtFreight)
    SectionRowView txtFreight;
    @BindView(R.id.txtAmountToPay)
    TextView txtAmountToPay;

    @BindView(R.id.btnStartPay)
    Button btnStartPay;
    @BindView(R.id.lisProducts)
    ScrollContainerListView lisProducts;
    @BindView(R.id.cbx_select_agreement)
    CheckBox cbxSelectAgreement;
    @BindView(R.id.agreement_tv)
    TextView agreementTextView;

    /**
     * Holds the address of the last loaded order, or null when that order has none;
     * submitOrder relies on it to block submission.
     */
    private CurrentOrderResult.DataBean.OrderAddressBean orderAddress;
    /**
     * Id of the most recently shown address, passed to the address list; a later order with no
     * address leaves the previous value in place.
     */
    private String addressId;
    /**
     * Passed to CurrentOrderRequest and set false only after a successful load, so a failed first
     * load retried via onRetry still sends true.
     */
    private boolean firstLoad = true;
    /**
     * Latest order response from whichever of the three order requests answered last.
     */
    private CurrentOrderResult orderResult;
    /**
     * Out-of-stock items from the last failed submit, listed by both no-stock dialogs;
     * parseNoStockProducts rebuilds it each time.
     */
    List<CurrentOrderResult.DataBean.AppOrderVendorCartListBean.OrderCartProductListBean> noStockProducts = new ArrayList<>();
    /**
     * Replaced by the response's skuList on each no-stock reply and later sent by
     * resubmitWithoutNoStock; optJSONArray can set it to null when the key is missing.
     */
    JSONArray noStockSkuList = new JSONArray();

    /**
     * Starts with no extras; the order content always comes from the server.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SubmitOrderActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_order);
        // Must precede initAgreement and loadData, which both use bound views.
        ButterKnife.bind(this);
        // Needed for onEventMainThread to receive OrderChangedEvent; paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        initTitle();
        initAgreement();
        loadData();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation: the negative button, labelled with the confirm string,
        // finishes; the positive one, labelled cancel, only dismisses.
        new MessageDialog.Builder(this)
            .setTitle(R.string.submit_order_kindly_reminder)
            .setMessage(R.string.submit_order_kindly_reminder_message).setNegativeButton(R.string.dialog_positive_confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
            .setPositiveButton(R.string.dialog_negative_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();

    }

    @Override
    public void onRetry() {
        // Called after showNetError, so a failed load is retried with the same firstLoad value.
        requestCurrentOrder();
    }

    private void initTitle() {
        setTitle(R.string.submit_order_title);
    }

    private void initAgreement() {
        btnStartPay.setSelected(true);
        ViewUtil.linkAgreements(agreementTextView, ContextCompat.getColor(getActivity(), R.color.common_text_dark), new ViewUtil.AgreementClickListener() {
            @Override
            public void onAgreementClick(int position) {
                // Only the first linked agreement opens a page; clicks on other positions do
                // nothing.
                if (position == 0) {
                    SingleWebViewActivity.startWithAltBaseUrl(getActivity(), "/help/serviceAgreement.html");
                }
            }
        });
    }

    private void loadData() {
        requestCurrentOrder();
    }

    private void requestCurrentOrder() {
        // The listener calls hideAll first on every result, so the loading state never outlives
        // the request.
        showLoading();
        CurrentOrderRequest request = new CurrentOrderRequest(this, firstLoad);
        request.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object result) {
                hideAll();
                // On failure the previous orderResult and displayed order stay as they were.
                if (task.resultCode != 0 || result == null) {
                    showNetError();

                } else {
                    firstLoad = false;
                    orderResult = (CurrentOrderResult) result;
                    showOrder(orderResult);
                }
            }
        });
        request.start();
    }

    private void showOrder(CurrentOrderResult result) {
        // Flattens all vendor carts into one list in vendor order; e.g. carts holding 2 and 3
        // products give 5 entries. Each cart's product list must be non-null.
        List<CurrentOrderResult.DataBean.AppOrderVendorCartListBean.OrderCartProductListBean> products = new ArrayList<>();
        if (ListUtils.isNotEmpty(result.getData().getAppOrderVendorCartList())) {
            List<CurrentOrderResult.DataBean.AppOrderVendorCartListBean> vendorCartList = result.getData().getAppOrderVendorCartList();

            for (int i = 0; i < vendorCartList.size(); i++) {

                for (int j = 0; j < vendorCartList.get(i).getOrderCartProductList().size(); j++) {

                    products.add(vendorCartList.get(i).getOrderCartProductList().get(j));
                }
            }
        }

        //地址信息
        showAddress(result.getData().getOrderAddress());

        showInvoice(result.getData().getOrderInvoice());

        //商品信息
        showProducts(products);

        //价格信息
        showPrice(result.getData().getOrderPrice());

        //优惠券
        showCoupon(result.getData().getOrderCoupon());
        //检查地址
        if (result.getData().getOrderAddress() == null) {
            // Runs on every load that returns no address, including reloads after returning from
            // other screens.
            showNoAddressDialog();
        }

    }


    private void showAddress(CurrentOrderResult.DataBean.OrderAddressBean address) {
        // Clearing orderAddress here is what makes submitOrder refuse to submit.
        if (null == address) {
            orderAddress = null;
            areaNoAddress.setVisibility(View.VISIBLE);
            areaAddressInfo.setVisibility(View.GONE);

        } else {
            orderAddress = address;
            addressId = orderAddress.getAddressId();

            areaNoAddress.setVisibility(View.GONE);
            areaAddressInfo.setVisibility(View.VISIBLE);

            txtAddressName.setText(orderAddress.getUserName());
            txtAddressPhone.setText(orderAddress.getMobile());
            // The default marker is shown only for the user's default address.
            txtAddressDefault.setVisibility(orderAddress.isAddressDefault() ? View.VISIBLE : View.GONE);
            txtAddressDetail.setText(orderAddress.getDisplayAddressTxt());

            // 本地保存收货地址的省市区
            Address addr = new Address();
            // Empty ids become 0 and numeric ids are parsed, e.g. "12" becomes 12; a non-numeric
            // id makes Integer.valueOf throw NumberFormatException.
            addr.provinceCode = StringUtils.isEmpty(address.getProvinceId())? 0 : Integer.valueOf(address.getProvinceId());
            addr.cityCode = StringUtils.isEmpty(address.getCityId())? 0 : Integer.valueOf(address.getCityId());
            addr.districtCode = StringUtils.isEmpty(address.getCountyId())? 0 : Integer.valueOf(address.getCountyId());
            // Stores the delivery region on the device; this happens on every load that has an
            // address.
            DeviceUtil.saveProductArea(SubmitOrderActivity.this, addr);
        }
    }

    private void showCoupon(CurrentOrderResult.DataBean.OrderCouponBean coupon) {
        // 默认不可用
        if (coupon == null) {
            // A missing coupon block shows the same text as a count of zero.
            areaCouponInfo.setContentTxt(getString(R.string.submit_order_coupon_num_zero));
        } else {
            showCouponDetail(coupon);
        }
    }

    private void showCouponDetail(CurrentOrderResult.DataBean.OrderCouponBean coupon) {
        //优惠券大于0
        if (coupon.getCanUseCouponCount() > 0) {
            //如果是已经使用优惠券，则展示已经使用的
            if (StringUtils.isNotEmpty(coupon.getSelectedCouponTitle())) {
                // A selected coupon title takes priority over showing the available count.
                areaCouponInfo.setContentTxt(getString(R.string.submit_order_coupon_used_content_txt));
                areaCouponInfo.setSubTitleTxt(coupon.getSelectedCouponTitle());
            } else {
                // Html.fromHtml renders markup in the formatted string after the count is
                // substituted.
                areaCouponInfo.setContentTxt(Html.fromHtml(getString(R.string.submit_order_coupon_num, coupon
                    .getCanUseCouponCount())));
                areaCouponInfo.setSubTitleTxt(getString(R.string.submit_order_coupon_no_use_title));
            }
        } else if (coupon.getCanUseCouponCount() == 0) {
            // A negative count matches neither branch, so the row keeps its previous text.
            areaCouponInfo.setContentTxt(getString(R.string.submit_order_coupon_num_zero));
        }
    }

    private void showInvoice(CurrentOrderResult.DataBean.OrderInvoiceBean invoice) {
        // A null invoice leaves the row text from the previous load unchanged.
        if (invoice != null) {
            String invoiceTitle = invoice.getSelectInvoiceTxt();
            showInvoiceTitle(invoiceTitle);
        }
    }

    private void showProducts(List<CurrentOrderResult.DataBean.AppOrderVendorCartListBean.OrderCartProductListBean> products) {
        // An empty list only hides the view; a non-empty one gets a fresh adapter, which
        // trackOrderSubmit later reads back.
        if (ListUtils.isEmpty(products)) {
            lisProducts.setVisibility(View.GONE);
        } else {
            SubmitOrderProductsAdapter adapter = new SubmitOrderProductsAdapter(this);
            adapter.addAll(products, false);
            lisProducts.setAdapter(adapter);
        }

    }

    private void showPrice(OrderPriceBean price) {
        // 商品默认总价
        txtPriceTotal.setPriceContent(price.getOriginalPrice());

        // 商品返现
        String returnMoneyTxt = String.format(getString(R.string.submit_order_discount_unit), price.getCachBack());
        txtDiscount.setContentTxt(returnMoneyTxt);

        //优惠券减免

        if (price.getHasCouponDiscount()) {
            // The coupon discount row appears only when the server flags a coupon discount.
            txtCouponDiscount.setVisibility(View.VISIBLE);
            String couponDiscountTxt = String.format(getString(R.string.submit_order_discount_unit), price.getCouponDiscount());
            txtCouponDiscount.setContentTxt(couponDiscountTxt);
        } else {
            txtCouponDiscount.setVisibility(View.GONE);
        }

        // 运费
        String totalFreightTxt = price.getTotalFee();
        // The freight row uses setPriceContent, the same call as the original total.
        txtFreight.setPriceContent(totalFreightTxt);

        // 总计
        txtAmountToPay.setText(price.getTotalPrice());
    }


    //************************
    //click event
    //************************
    @OnClick(R.id.btnStartPay)
    public void onBtnStartPayClick(View v) {
        // All checks live in submitOrder, so every entry point goes through the same guards.
        submitOrder();
    }


    @OnClick(R.id.areaBillInfo)
    public void onAreaBillInfoClick(View v) {
        // 15 is passed to SelectInvoiceActivity.start; the refresh for invoice changes happens in
        // onActivityResult.
        SelectInvoiceActivity.start(this, 15);
    }

    @OnClick(R.id.areaCouponInfo)
    public void onAreaCouponInfoClick(View v) {
        // A flavor flag chooses a full coupon page or a dialog fragment; only the page path passes
        // a code (14).
        if(FlavorSelector.LoginFlags.isCouponPageEnabled()){
            ChooseCouponActivity.start(this, 14);
        }else{
            ChooseCouponDialogFragment.show(getSupportFragmentManager());
        }

    }

    @OnClick({R.id.areaAddressInfo, R.id.areaNoAddress})
    public void onAreaAddressInfoClick(View v) {
        // Both address views share this handler: an existing address opens the list with request
        // code 12 and the current addressId, and the empty area opens the detail screen with
        // request code 11.
        switch (v.getId()) {
            case R.id.areaAddressInfo:
                AddressListActivity.startForResult(getActivity(), 12, 1, addressId);
                break;
            case R.id.areaNoAddress:
                AddressDetailActivity.start(getActivity(), 0, null, -1, 11);
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(OrderChangedEvent event) {
        // Any order change posted on the EventBus reloads the whole order on the main thread.
        requestCurrentOrder();
    }

    private void submitOrder() {
        // orderAddress is also null before the first load succeeds, so submitting then shows the
        // same dialog.
        if (orderAddress == null) {
            showNoAddressDialog();
            return;
        }
        // 需要勾选同意协议
        if (FlavorSelector.LoginFlags.isAgreementRequired() && !cbxSelectAgreement.isChecked()) {
            // The agreement check only applies when the flavor flag requires it.
            Toaster.showToastResId(R.string.submit_order_agree_agreement);
            return;
        }
        // No loading state is shown here, but the listener still calls hideAll.
        SubmitOrderRequest request = new SubmitOrderRequest(this);
        request.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object result) {
                hideAll();
                if (result == null || task.resultCode != 0) {
                    Toaster.showToastResId(R.string.network_error);
                } else {
                    try {
                        // The raw result is reparsed as JSON; a parse failure reaches the
                        // JSONException handler below.
                        JSONObject data = new JSONObject(result.toString());
                        JSONObject dataObject = data.optJSONObject("data");
                        // optBoolean yields false when isSuccess is missing, so such replies take
                        // the error path.
                        if (data.optBoolean("isSuccess")) {
                            if (dataObject != null) {
                                String orderId = AppUtil.getJsonString(dataObject, "orderId");
                                Logger.logVerbose(TAG, "orderId is " + orderId);
                                // Only a non-null orderId leads to payment; any other
                                // success-shaped reply shows a failure toast.
                                if (orderId != null) {
                                    // 统计提交订单时的商品信息
                                    trackOrderSubmit(orderId);
                                    PaymentActivity.start(SubmitOrderActivity.this, orderId);
                                    getActivity().finish();
                                    //通知订单列表页刷新
                                    EventBus.getDefault().post("event_update_order_list");
                                    EventBus.getDefault().post(new OrderSubmittedEvent());
                                } else {
                                    Toaster.showToastResId(R.string.submit_order_failure);
                                }
                            } else {
                                Toaster.showToastResId(R.string.submit_order_failure);
                            }
                        } else {
                            // Error code 10 is the only code treated as a stock problem; every
                            // other code shows the server's message text.
                            if (data.optInt("errorCode") == 10) {
                                if (dataObject != null) {
                                    JSONObject noStockInfo = dataObject.optJSONObject("noStockInfo");
                                    if (noStockInfo != null) {
                                        int type = noStockInfo.optInt("type");
                                        noStockSkuList = noStockInfo.optJSONArray("skuList");
                                        JSONArray vendorCartList = noStockInfo.optJSONArray("vendorCartList");
                                        // A type of 0, or a missing skuList or vendorCartList,
                                        // shows a generic failure toast instead of a dialog.
                                        if (type != 0 && noStockSkuList != null && vendorCartList != null) {
                                            parseNoStockProducts(vendorCartList);
                                            // An empty skuList shows nothing, and a type other
                                            // than 1 or 2 shows nothing either.
                                            if (noStockSkuList.length() > 0) {
                                                if (type == 2) {
                                                    // 全部缺货
                                                    if (!getActivity().isFinishing()) {
                                                        showAllNoStockDialog();
                                                    }
                                                } else if (type == 1) {
                                                    // 部分缺货
                                                    if (!getActivity().isFinishing()) {
                                                        showPartialNoStockDialog();
                                                    }
                                                }
                                            }
                                        } else {
                                            Toaster.showToastResId(R.string.submit_order_failure);
                                        }
                                    }
                                } else {
                                    // A stock error without a data object falls back to the
                                    // generic failure toast.
                                    Toaster.showToastResId(R.string.submit_order_failure);
                                }
                            } else {
                                // Passes the server message, possibly null, to Toaster for
                                // display.
                                Toaster.showTextOrNetworkError(AppUtil.getJsonString(data, "message"));
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is reported to the user as a network error.
                        Logger.logWarn(TAG, "解析提交订单返回失败", e);
                        Toaster.showToastResId(R.string.network_error);
                    }
                }
            }
        });
        request.start();
    }

    private void showNoAddressDialog() {
        // Skipped while finishing, since this can run from a late network callback.
        if (!getActivity().isFinishing()) {
            new MessageDialog.Builder(getActivity())
                .setTitle(R.string.submit_order_kindly_reminder)
                .setMessage(R.string.submit_order_kindly_reminder_no_address)
                .setPositiveButton(R.string.submit_order_no_address_go_add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes areaNoAddress so the handler's switch takes the add-address
                        // branch.
                        onAreaAddressInfoClick(areaNoAddress);
                    }
                })
                .setNegativeButton(R.string.dialog_negative_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 12 is the address list and 11 the add-address screen; under any other
        // request code, result codes 14 or 15 trigger a reload.
        if (requestCode == 12) {

            //纯粹选择地址进来
            if (resultCode == 13) {
                // Result code 13 means an address was picked; an empty id does nothing.
                String selectedAddressId = getIntentString(data, "selectedAddressId");
                if (StringUtils.isNotEmpty(selectedAddressId)) {
                    // The picked id goes to SaveAddressRequest, whose reply is the refreshed
                    // order.
                    requestOrderForAddress(selectedAddressId);
                }
            } else {
                // Any other result from the address list, including cancel, reloads the order.
                requestCurrentOrder();

            }

        } else if (requestCode == 11) {
            // Only result code 3 is handled for the add-address screen; other results are ignored.
            if (resultCode == 3) {
                String addressId = getIntentString(data, "AddAddressId");

                if (StringUtils.isNotEmpty(addressId)) {
                    requestOrderForAddress(addressId);
                } else {
                    // Without a returned id, falls back to a plain reload.
                    requestCurrentOrder();
                }
            }
        } else if (resultCode == 14 || resultCode == 15) {
            //发票或优惠券回来，重新请求下预结算页面
            requestCurrentOrder();
        }
    }


    /**
     * Returns null when the intent, its extras or the key is missing, which callers treat like an
     * empty string.
     */
    private String getIntentString(Intent data, String name) {
        String result = null;
        if (data != null && data.getExtras() != null) {
            result = data.getExtras().getString(name);
        }
        return result;
    }

    /**
     * Sets the address on the server and shows the returned order; firstLoad is left unchanged.
     */
    private void requestOrderForAddress(String addressId) {
        SaveAddressRequest request = new SaveAddressRequest(this, addressId);
        request.setShowDialog(true);
        request.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object result) {
                hideAll();
                if (result == null || task.resultCode != 0) {
                    showNetError();
                } else {
                    orderResult = (CurrentOrderResult) result;
                    showOrder(orderResult);
                }
            }
        });
        request.start();
    }

    private void showInvoiceTitle(String txtTitle) {
        // The text comes straight from the invoice's selected-invoice field.
        areaBillInfo.setContentTxt(txtTitle);
    }

    /**
     * 部分缺货弹窗界面
     */
    private void showPartialNoStockDialog() {
        SubmitOrderNoStockAdapter adapter = new SubmitOrderNoStockAdapter(this);
        adapter.addAll(noStockProducts);
        // More than two items cap the list height at a dimension; two or fewer pass null, e.g. 3
        // items are capped and 2 are not.
        Integer height = noStockProducts.size() > 2
            ? Integer.valueOf((int) getResources().getDimension(R.dimen.submit_order_no_stock_dialog_content_max_height))
            : null;
        new MessageDialog.Builder(getActivity())
            .setTitle(getString(R.string.submit_order_sold_out))
            .setAdapter(adapter, null)
            .setPositiveButton(getString(R.string.submit_order_still_order), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Continuing removes the SKUs and refreshes the order; the user must tap pay
                    // again to submit.
                    resubmitWithoutNoStock();
                }
            })
            .setNegativeButton(getString(R.string.submit_order_back_to_cart), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Back to cart just closes this screen.
                    finish();
                }
            })
            .setHeight(height)
            .create()
            .show();
    }

    /**
     *全部缺货弹窗界面
     */
    private void showAllNoStockDialog() {
        // With everything out of stock there is no continue action, only the way back.
        SubmitOrderNoStockAdapter adapter = new SubmitOrderNoStockAdapter(this);
        adapter.addAll(noStockProducts);
        Integer height = noStockProducts.size() > 2
            ? Integer.valueOf((int) getResources().getDimension(R.dimen.submit_order_no_stock_dialog_content_max_height))
            : null;
        new MessageDialog.Builder(getActivity())
            .setTitle(getString(R.string.submit_order_all_sold_out))
            .setAdapter(adapter, null)
            .setNegativeButton(getString(R.string.submit_order_back_to_cart), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            })
            .setHeight(height)
            .create()
            .show();
    }

    /**
     * 解析缺货商品
     */
    private void parseNoStockProducts(JSONArray vendorCartList) {
        // Cleared first so items from an earlier failed submit do not carry over.
        noStockProducts.clear();
        try {
            Gson gson = new Gson();
            // Gson reads the vendor carts into the same bean type used by the current order
            // response.
            List<CurrentOrderResult.DataBean.AppOrderVendorCartListBean> list = gson
                .fromJson(vendorCartList.toString(),
                    new TypeToken<List<CurrentOrderResult.DataBean.AppOrderVendorCartListBean>>() {
                    }.getType());
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {

                    // A cart with a null product list throws here; the catch below then leaves
                    // only the items added so far.
                    for (int j = 0; j < list.get(i).getOrderCartProductList().size(); j++) {

                        noStockProducts.add(list.get(i).getOrderCartProductList().get(j));
                    }
                }
            }
        } catch (Exception e) {
            // Any parse error is only logged, and the dialog then shows whatever was collected.
            Logger.logWarn(TAG, "get no stock data error", e);
        }
    }

    /**
     * 提交缺货sku列表，并刷新结算信息
     */
    private void resubmitWithoutNoStock() {
        // Sends the skuList from the last no-stock reply.
        DeleteNoStockSkusRequest request = new DeleteNoStockSkusRequest(this, noStockSkuList);
        request.setShowDialog(true);
        request.setListener(new ApiTask.ResultListener() {
            @Override
            public void onResult(ApiTask task, Object result) {
                hideAll();
                // A non-zero result code, or a null result, leaves the screen as it was, with no
                // message.
                if (task.resultCode == 0) {
                    orderResult = (CurrentOrderResult) result;
                    if (orderResult != null) {
                        showOrder(orderResult);
                    }
                }
            }
        });
        request.start();
    }

    /**
     * 统计提交订单时的商品信息
     */
    private void trackOrderSubmit(String orderId) {
        // Reads the products from the list adapter, so it tracks exactly what was last shown.
        ListAdapter adapter = lisProducts.getAdapter();
        // Nothing is sent when no product list was displayed.
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        HashMap<String, String> data = new HashMap<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            CurrentOrderResult.DataBean.AppOrderVendorCartListBean.OrderCartProductListBean product = (CurrentOrderResult.DataBean.AppOrderVendorCartListBean.OrderCartProductListBean) adapter.getItem(i);
            if (product != null) {
                // Keyed by SKU, so a SKU listed twice keeps only its last quantity, e.g. entries
                // of 1 and 2 record "2".
                data.put(product.getSkuId(), String.valueOf(product.getNum()));
            }
        }
        // The creation time is the device clock at submit, sent as milliseconds.
        long createTime = System.currentTimeMillis();
        AnalyticsUtil.sendOrderData(getActivity(), orderId, String.valueOf(createTime), data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate so the bus stops holding this activity.
        EventBus.getDefault().unregister(this);
    }

}
