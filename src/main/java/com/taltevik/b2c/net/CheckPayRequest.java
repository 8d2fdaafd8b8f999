/*
 * Asks app/order/checkPay whether an order has been paid, sending orderId and returning the raw
 * reply text.
 */
package com.taltevik.b2c.net;

import android.content.Context;

import com.taltevik.b2c.net.base.JsonApiTask;
import com.taltevik.b2c.util.Logger;

import java.util.Map;

/**
 * 检测是否支付成功
 */
public class CheckPayRequest extends JsonApiTask {
	String orderId;

	@Override
	public Object parseResponse(String result) {
		// No JSON parsing happens here. handleResult only logs the text and returns it unchanged,
		// so callers receive the raw string, or null.
		return handleResult(result);
	}

	public CheckPayRequest(Context context, String id) {
		super(context, false);
		setRequestMethod(0);
		orderId = id;
	}

	@Override
	public Map<String, String> getQueryParams() {
		Map<String, String> param = super.getQueryParams();
		param.put("orderId", orderId);
		return param;
	}

	public String handleResult(String result) {
		Logger.logInfo("CheckPayRequest", "result:" + result);
		return result;
	}

	@Override
	public String getApiPath() {
		return "app/order/checkPay";
	}

}
