/*
 * Fetches the SKUs of an order that can be commented on, using request method 0. The parsed reply
 * is returned only when its own success flag is set.
 */
package com.taltevik.b2c.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.taltevik.b2c.model.EvaluateSubmitProduct;
import com.taltevik.b2c.net.base.JsonApiTask;
import com.taltevik.b2c.util.Logger;

import java.util.Map;

import org.json.JSONObject;

public class EvaluateSkuListRequest extends JsonApiTask {

	
	private String orderId;
	public EvaluateSkuListRequest(Context context, boolean bshowDialog, String orderId) {
		super(context, bshowDialog);
		this.orderId = orderId;
	}

	@Override
	public String getApiPath() {
		return "app/comment/getCommentSkuList";
	}

	@Override
	public Map<String, String> getQueryParams() {
		Map<String, String> params = super.getQueryParams();
		// A null orderId is left out of the parameters, but an empty one is still sent.
		if(orderId!=null)
		{
			params.put("orderId", orderId);	
		}
		return params;
	}
	@Override
	public int getRequestMethod() {
		return 0;
	}

	@Override
	public Object parseResponse(String result) {
		return parseEvaluateSkuList(result);
	}


	public EvaluateSubmitProduct parseEvaluateSkuList(String result) {
		if (TextUtils.isEmpty(result))
			return null;
		JSONObject jsonObject = (JSONObject) super.parseResponse(result);
		if (jsonObject == null)
			return null;
		// The data object is only checked for presence; Gson then parses the whole reply text into
		// EvaluateSubmitProduct.
		JSONObject dataObject = jsonObject.optJSONObject("data");
		if (dataObject == null)
			return null;
		try {
			Gson gson = new Gson();
			EvaluateSubmitProduct list = gson.fromJson(result, EvaluateSubmitProduct.class);
			// A reply that parses but reports isSuccess false gives null, so callers see a
			// reported failure and a missing body the same way.
			if(list.isSuccess())
				return list;
			else
				return null;
		} catch (Exception e) {
			// Exceptions are logged at debug level under a fixed tag and yield null.
			Logger.logDebug("GetEvaluateSkuListRequest", e.toString());
		}
		return null;
	}
}
