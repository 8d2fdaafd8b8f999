/*
 * Fetches the tracking history of one order and wraps the reply's data object in a
 * MyOrderHistoryResult.
 */
package com.taltevik.b2c.net;

import android.content.Context;
import android.text.TextUtils;

import com.taltevik.b2c.model.MyOrderHistoryResult;
import com.taltevik.b2c.net.base.JsonApiTask;

import java.util.Map;

import org.json.JSONObject;

public class OrderTrackRequest extends JsonApiTask {
	private String orderId;

	public OrderTrackRequest(Context context, String orderId) {
        super(context);
        this.orderId = orderId;
    }

	@Override
	public String getApiPath() {
		return "app/order/track";
	}

	@Override
	public Map<String, String> getQueryParams() {
		Map<String, String> params = super.getQueryParams();
		params.put("orderId", orderId);
		return params;
	}

	@Override
	public Object parseResponse(String result) {
		// An empty reply or a null base result gives null before anything is constructed.
		if (TextUtils.isEmpty(result))
			return null;
		JSONObject jsonObject = (JSONObject) super.parseResponse(result);
		if (jsonObject == null)
			return null;
		// optJSONObject returns null when data is absent or is not an object.
		JSONObject dataObject = jsonObject.optJSONObject("data");
        return new MyOrderHistoryResult(dataObject);
	}

}
