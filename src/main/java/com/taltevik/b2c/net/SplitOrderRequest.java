/*
 * Asks the server to split one order by sending its orderId to splitOrder. Non-empty replies are
 * returned through the base parser.
 */
package com.taltevik.b2c.net;

import android.content.Context;
import android.text.TextUtils;

import com.taltevik.b2c.net.base.JsonApiTask;

import java.util.Map;

public class SplitOrderRequest extends JsonApiTask {

	private static final String TAG = SplitOrderRequest.class.getSimpleName();
	private String orderId;

	public SplitOrderRequest(Context context, String orderId) {
		super(context);
		this.orderId = orderId;
	}

	@Override
	public String getApiPath() {
		return "app/order/splitOrder";
	}

	@Override
	public Map<String, String> getQueryParams() {
		Map<String, String> params = super.getQueryParams();
		// orderId is put unchecked, so a null argument becomes a null map value.
		params.put("orderId", orderId);
		return params;
	}

	@Override
	public Object parseResponse(String result) {
		// An empty reply returns null without reaching the base parser.
		if (TextUtils.isEmpty(result))
			return null;
		return super.parseResponse(result);
	}
}
