/*
 * Exposed to page JavaScript, pay parses the JSON payParam into a Param and posts it on the
 * default EventBus, where PaymentActivity opens the pay SDK.
 */
package com.taltevik.b2c.payment;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.taltevik.b2c.util.Logger;

import de.greenrobot.event.EventBus;

/**
 * 支付JS bridge.
 */
public class JsPaymentBridge {

    Context context;

    Gson gson = new Gson();

    JsPaymentBridge(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void pay(String type, String payParam, final String callback) {
        Logger.logVerbose("TAG","type:" + type + ",payParam:" + payParam);
        lastCallback = callback;
        Param param = gson.fromJson(payParam, Param.class);
        EventBus.getDefault().post(param);
    }

    /**
     * Static, so the latest callback is shared by every bridge instance.
     */
    static String lastCallback;
}
