/*
 * Confirms receipt of an order's goods at app/order/ensureGetGoods, sending orderId along with the
 * base query parameters.
 */
package com.taltevik.b2c.net;

import android.content.Context;
import android.text.TextUtils;

import com.taltevik.b2c.net.base.JsonApiTask;

import java.util.Map;

/**
 * 确认收货
 */
public class EnsureGetGoodsRequest extends JsonApiTask {
	private String orderId;

	public EnsureGetGoodsRequest(Context context, String orderId) {
		super(context);
		this.orderId = orderId;
	}

	@Override
	public Map<String, String> getQueryParams() {
		Map<String, String> param = super.getQueryParams();
		param.put("orderId", orderId);
		return param;
	}

	@Override
	public Object parseResponse(String result) {
		// An empty reply returns null; any other reply goes through the base JSON parsing.
		if (TextUtils.isEmpty(result)) {
			return null;
		} else {
			return super.parseResponse(result);
		}
	}

	@Override
	public String getApiPath() {
		return "app/order/ensureGetGoods";
	}
}
