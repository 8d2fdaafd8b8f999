/*
 * Places a quick-buy request for a quantity of one SKU at "app/cart/panicBuy". The reply is
 * reduced to the boolean "result" flag inside its "data" object.
 */
package com.taltevik.b2c.net;

import android.content.Context;

import com.taltevik.b2c.net.base.JsonApiTask;

import java.util.Map;

import org.json.JSONObject;

public class PanicBuyRequest extends JsonApiTask {
	private String skuId;
	private int num;

	public PanicBuyRequest(Context c,
						   String skuId,
						   int num) {
		super(c, true);
		this.skuId = skuId;
		this.num = num;
	}

	@Override
	public Map<String, String> getQueryParams() {
		Map<String, String> map = super.getQueryParams();

		map.put("skuId", skuId);
		map.put("num", num + "");

		return map;
	}

	@Override
	public Object parseResponse(String result) {
		JSONObject obj = (JSONObject) super.parseResponse(result);

		if (obj == null) {
			return null;
		}

		// A missing "data" object gives null, so callers can tell "no answer" from an explicit
		// false. A missing "result" key inside data gives false.
		JSONObject data = obj.optJSONObject("data");

		if (data == null) {
			return null;
		} else {
			return data.optBoolean("result");
		}
	}

	@Override
	public String getApiPath() {
		return "app/cart/panicBuy";
	}
}
