/*
 * Fetches one order's details by orderId and builds an OrderDetailResult from the reply's data
 * object.
 */
package com.taltevik.b2c.net;

import android.content.Context;

import com.taltevik.b2c.model.OrderDetailResult;
import com.taltevik.b2c.net.base.JsonApiTask;

import java.util.Map;

import org.json.JSONObject;

public class OrderDetailRequest extends JsonApiTask {

	private String orderId;

	public OrderDetailRequest(Context context, String orderId) {
		super(context);
		this.orderId = orderId;
	}

	@Override
	public String getApiPath() {
		return "app/order/detail";
	}

	@Override
	public Map<String, String> getQueryParams() {
		Map<String, String> params = super.getQueryParams();
		params.put("orderId", orderId);
		return params;
	}

	@Override
	public Object parseResponse(String result) {
		return parseOrderDetail(result);
	}


	public OrderDetailResult parseOrderDetail(String result) {
        // No empty-string check comes before the base parser here.
        JSONObject jsonObject = (JSONObject) super.parseResponse(result);
        if (jsonObject == null) {
            return null;
        }
        try {
            // getJSONObject throws JSONException when data is missing or not an object; the catch
            // prints it and returns null, as for any exception from OrderDetailResult.
            JSONObject object = jsonObject.getJSONObject("data");
            if (object == null) {
                return null;
            }
            return new OrderDetailResult(object);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
	}
}
