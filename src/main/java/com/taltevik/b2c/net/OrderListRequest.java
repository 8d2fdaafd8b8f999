/*
 * Fetches one page of orders, optionally filtered by state. The data object is wrapped in an
 * OrderListResult only when its orderList holds at least one entry.
 */
package com.taltevik.b2c.net;

import android.content.Context;
import android.text.TextUtils;

import com.taltevik.b2c.model.OrderListResult;
import com.taltevik.b2c.net.base.JsonApiTask;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListRequest extends JsonApiTask {

	private int state, page;

	public OrderListRequest(Context context, boolean bshowDialog, int state, int page) {
		super(context, bshowDialog);

		this.state = state;
		this.page = page;
	}

	@Override
	public String getApiPath() {
		return "app/order/list";
	}

	@Override
	public Map<String, String> getQueryParams() {
		Map<String, String> params = super.getQueryParams();
		// A state of -1 omits the filter; any other value, such as 2, is sent as "2".
		if (state != -1) {
			params.put("state", "" + state);// 状态
		}
		params.put("page", "" + page);// 页号
		return params;
	}

	@Override
	public Object parseResponse(String result) {
		return parseOrderList(result);
	}


	public OrderListResult parseOrderList(String result) {
		if (TextUtils.isEmpty(result)) {
			return null;
		}
		JSONObject jsonObject = (JSONObject) super.parseResponse(result);
		if (jsonObject == null) {
			return null;
		}
		// Any exception while reading data or building OrderListResult is printed and gives null.
		try {
	        JSONObject dataObject = jsonObject.optJSONObject("data");
	        JSONArray orderListObject = dataObject.optJSONArray("orderList");
			// An empty orderList returns null, so an empty page and a failed request both reach
			// the caller as null.
			if (dataObject != null && orderListObject != null && orderListObject.length() != 0) {
				OrderListResult list = new OrderListResult(dataObject);
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return null;
	}
}
