/*
 * Cancels one order by sending its id and a reason to "app/order/cancelOrder". Both are added to
 * the base task's query parameters rather than replacing them.
 */
package com.taltevik.b2c.net;

import android.content.Context;
import android.text.TextUtils;

import com.taltevik.b2c.net.base.JsonApiTask;

import java.util.Map;

public class CancelOrderRequest extends JsonApiTask {
	private String orderId;
	private String reason;

	public CancelOrderRequest(Context c, String orderId, String reason) {
		super(c, true);
		this.orderId = orderId;
		this.reason = reason;
	}

	@Override
	public Map<String, String> getQueryParams() {
		Map<String, String> map = super.getQueryParams();
		map.put("orderId", orderId);
		map.put("reason", reason);

		return map;
	}

	@Override
	public Object parseResponse(String result) {
		// Empty or null response text yields null without calling the base parser.
		return (TextUtils.isEmpty(result)) ? null : super.parseResponse(result);
	}

	@Override
	public String getApiPath() {
		return "app/order/cancelOrder";
	}
}
