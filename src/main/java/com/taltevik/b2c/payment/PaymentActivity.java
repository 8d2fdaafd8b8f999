package com.taltevik.b2c.payment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.MyOrderActivity;
import com.taltevik.b2c.activity.PaySuccessActivity;
import com.taltevik.b2c.activity.base.TopBarActivity;
import com.taltevik.b2c.application.B2CApplication;
import com.taltevik.b2c.common.AccountManager;
import com.taltevik.b2c.constant.AppConstants;
import com.taltevik.b2c.net.CheckPayRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.MessageDialog;
import com.taltevik.b2c.view.Toaster;
import com.wangyin.payment.jdpaysdk.JDPay;
import com.wangyin.payment.jdpaysdk.open.model.JDPOpenPayParam;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付页.
 */
public class PaymentActivity extends TopBarActivity {

    private WebView webView;

    private MessageDialog paymentDialog;

    /**
     * Order id from the ORDER_ID extra; null when started without it, in which case no page is
     * loaded.
     */
    private String orderId;

    /**
     * Last pay flow started; null until one starts, and only WEIXIN makes onResume show the
     * confirm dialog.
     */
    private PAYMENT_TYPE paymentType;

    private static final String logTag = PaymentActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before initWebView runs so the redirect URL can include the order id.
        loadOrderId();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        // Registering lets onEventMainThread receive the Param events posted by the JS bridge.
        EventBus.getDefault().register(this);
        webView = (WebView) findViewById(R.id.webView);
        if (StringUtils.isNotEmpty(webView.getTitle())){
            setTitle(webView.getTitle());
        }else {
            setTitle(R.string.payment_pay_title);
        }
        initWebView();
    }

    /**
     * Does nothing on a null context; the order id travels in the ORDER_ID extra that loadOrderId
     * reads.
     */
    public static void start(Context context, String orderId){
        if (context != null){
            Intent intent = new Intent(context,PaymentActivity.class);
            intent.putExtra("ORDER_ID", orderId);
            context.startActivity(intent);
        }
    }

    private void loadOrderId(){
        Intent intent = getIntent();
        if (intent != null){
            orderId = intent.getStringExtra("ORDER_ID");
            Logger.logVerbose(logTag, "orderId:" + orderId);
        }
    }


    /**
     * EventBus delivers here on the main thread any Param posted while the activity is registered,
     * so the SDK is opened from the UI thread although the bridge method runs on a WebView thread.
     */
    public void onEventMainThread(Param param){
        String str = "onEventMainThread收到了消息：" + param.orderId;
        Logger.logVerbose(logTag, str);

        JDPOpenPayParam openPayParam = new JDPOpenPayParam();
        openPayParam.orderId = param.orderId;
        openPayParam.merchant = param.merchant;
        openPayParam.sign = param.signData;
        JDPay.openPay(this, openPayParam);
        // Marks the SDK flow, which onResume ignores since it only reacts to WEIXIN.
        paymentType = PAYMENT_TYPE.JDPAY;
    }

    @SuppressLint({"SetJavaScriptEnabled", "addJavascriptInterface"})
    private void initWebView(){
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setUserAgentString(B2CApplication.getUserAgentWithPrefix(webView.getSettings().getUserAgentString()));
        // The page reaches JsPaymentBridge.pay through the JavaScript object named JDPaySDk.
        webView.addJavascriptInterface(new JsPaymentBridge(this), "JDPaySDk");
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean openSelf = false;
                if (TextUtils.isEmpty(url)){
                    openSelf = false;
                }else if (url.startsWith("http") || url.startsWith("https")){
                    openSelf = false;
                }else {
                    PaymentActivity.this.openExternalUrl(url);
                    openSelf = true;
                }
                return openSelf;
            }
        });
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.requestFocus(View.FOCUS_DOWN);
        // Without an order id the WebView stays blank.
        if (null != orderId && !orderId.equals("")) {
            Map<String, String> extraHeaders = new HashMap<>();
            // The App-Token header is sent only for a logged-in account.
            if (AccountManager.isLoggedIn()) {
                extraHeaders.put("App-Token", AccountManager.getToken());
            }
            Uri.Builder builder = new Uri.Builder();
            // BASE_URL fills the scheme and API_URL the authority, so orderId 123 gives
            // <BASE_URL>://<API_URL>/app/pay/redirectPay?orderId=123.
            builder.scheme(AppConstants.BASE_URL).encodedAuthority(AppConstants.API_URL).appendEncodedPath("app/pay/redirectPay").appendQueryParameter("orderId", orderId);
            webView.loadUrl(builder.build().toString(), extraHeaders);
        }
    }

    private void openExternalUrl(String url){
        try {
            if (url.startsWith("weixin://")) {
                if (!B2CApplication.getInstance().getWxApi().isWXAppInstalled()){
                    Toaster.showToastResId(R.string.payment_pay_confirm_weixin_error);
                    return;
                }
                // Set before launching so that onResume, when the user comes back, shows the
                // confirm dialog.
                paymentType = PAYMENT_TYPE.WEIXIN;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // BROWSABLE with component and selector cleared limits the launch to activities
            // accepting browsable VIEW intents for this URL.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            startActivity(intent);
        } catch (Exception e) {
            if (url.startsWith("weixin://")){
                Toaster.showToastResId(R.string.payment_pay_confirm_weixin_error);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first; only at its start does the leave dialog appear.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            new MessageDialog.Builder(this)
                    .setMessage(R.string.payment_on_back_pressed_dialog_message)
                    .setNegativeButton(R.string.payment_on_back_pressed_dialog_positive_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The negative button, with the confirm label, opens the order list
                            // with argument 0 and closes this page; the positive button's listener
                            // does nothing.
                            MyOrderActivity.start(PaymentActivity.this, 0);
                            finish();
                        }
                    })
                    .setPositiveButton(R.string.payment_on_back_pressed_dialog_negative_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // paymentType is never reset here, so after a weixin launch the dialog reappears on every
        // resume until the activity finishes.
        if (paymentType == PAYMENT_TYPE.WEIXIN){
            // The dialog is built once and reused on later resumes.
            if (paymentDialog == null){
                MessageDialog.Builder builder = new MessageDialog.Builder(this);
                builder.setTitle(getString(R.string.payment_pay_confirm_title))
                        .setMessage(getString(R.string.payment_pay_confirm_content))
                        .setPositiveButton(getString(R.string.payment_pay_confirm_positive_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                // The positive button asks the server whether orderId has been
                                // paid.
                                CheckPayRequest request = new CheckPayRequest(PaymentActivity.this, orderId);
                                request.setListener(new ApiTask.ResultListener() {
                                    @Override
                                    public void onResult(ApiTask task, Object result) {
                                        // A null result counts as unpaid: dismiss and toast.
                                        if (result == null) {
                                            dialog.dismiss();
                                            Toaster.showToastResId(R.string.payment_pay_confirm_order_not_pay);
                                        } else {
                                            try {
                                                JSONObject jsonObject = new JSONObject((String)result);
                                                // Only isSuccess and data both true count as paid,
                                                // and then the page leaves without dismissing. E.g.
                                                // {"isSuccess":true,"data":false} dismisses and
                                                // shows the not-paid toast; a parse error skips the
                                                // dismiss but still shows the toast.
                                                if (jsonObject.optBoolean("isSuccess")) {
                                                    if (jsonObject.optBoolean("data")) {
                                                        navigateToPaySuccess();
                                                        return;
                                                    } else {
                                                        dialog.dismiss();
                                                    }
                                                } else {
                                                    dialog.dismiss();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            Toaster.showToastResId(R.string.payment_pay_confirm_order_not_pay);
                                        }
                                    }
                                });
                                request.start();
                            }
                        })
                        .setNegativeButton(getString(R.string.payment_pay_confirm_negative_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                paymentDialog = builder.create();
            }
            paymentDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logVerbose(logTag, "requestCode is " + requestCode + ", resultCode is " + resultCode);
        // Only result code 1024 is read as a pay reply: its jdpay_Result extra holds JSON whose
        // payStatus picks success, failure or cancel, and other statuses are ignored. A null data
        // intent or unparsable JSON lands in the catch and shows the generic error toast.
        if (resultCode == 1024) {
            try{
                String jdPayResult = data.getStringExtra("jdpay_Result");
                JSONObject jsonResult = new JSONObject(jdPayResult);
                String payStatus = jsonResult.optString("payStatus");
                Logger.logVerbose(logTag, "payStatus is " + payStatus);
                if ("JDP_PAY_SUCCESS".equals(payStatus)) {
                    navigateToPaySuccess();
                } else if ("JDP_PAY_FAIL".equals(payStatus)) {
                    Toaster.showToastResId(R.string.payment_failed_title);
                } else if ("JDP_PAY_CANCEL".equals(payStatus)) {
                    Toaster.showToastResId(R.string.payment_cancelled_title);
                }
            }catch (Exception e){
                Logger.logWarn(logTag, "parse pay response failure", e);
                Toaster.showToastResId(R.string.payment_error_title);
            }
        }else {
            // Other result codes go to the base class unchanged.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void navigateToPaySuccess(){
        // Posts a plain string event so subscribers can refresh the order list before this page
        // finishes.
        EventBus.getDefault().post("event_update_order_list");
        PaySuccessActivity.start(this, orderId);
        this.finish();
    }

    /**
     * Which external pay flow was started; see paymentType.
     */
    private enum PAYMENT_TYPE{
        JDPAY,
        WEIXIN,
    }
}
