/*
 * Loads the current order from app/currentOrder/currentOrder, passing the constructor flag as the
 * initial parameter, and maps the reply to CurrentOrderResult.
 */
package com.taltevik.b2c.net;

import android.content.Context;

import com.google.gson.Gson;
import com.taltevik.b2c.model.CurrentOrderResult;
import com.taltevik.b2c.net.base.JsonApiTask;
import com.taltevik.b2c.util.Logger;

import java.util.Map;

/**
 * 当前订单信息
 */
public class CurrentOrderRequest extends JsonApiTask {
	private boolean initial;
	public CurrentOrderRequest(Context context, boolean flag) {
		super(context);
		setRequestMethod(0);
		initial = flag;
	}

	@Override
	public Map<String, String> getQueryParams() {
		Map<String, String> param = super.getQueryParams();
		// The flag is sent as the text "true" or "false".
		param.put("initial", String.valueOf(initial));
		return param;
	}
	
	@Override
	public Object parseResponse(String result) {
		Logger.logVerbose("SumitOrderRequest", "result:" + result);
		// The raw reply is logged first. A null from the base parse gives null, and a Gson
		// exception prints its stack trace and also gives null.
		Object json = super.parseResponse(result);
		if (json == null) {
			return null;
		} else {
			try {
				return new Gson().fromJson(result, CurrentOrderResult.class);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	@Override
	public String getApiPath() {
		return "app/currentOrder/currentOrder";
	}

}
