/*
 * Sets the delivery address of the current order through app/currentOrder/saveAddress. The reply
 * has the current-order shape, so it is mapped to CurrentOrderResult, and parseResponse delegates
 * to parseSaveAddress.
 */
package com.taltevik.b2c.net;

import android.content.Context;

import com.google.gson.Gson;
import com.taltevik.b2c.R;
import com.taltevik.b2c.model.CurrentOrderResult;
import com.taltevik.b2c.net.base.JsonApiTask;
import com.taltevik.b2c.view.Toaster;

import java.util.Map;

/**
 * 修改地址，接口返回和currentOrder一样
 */
public class SaveAddressRequest extends JsonApiTask {
	private String addressId;

	public SaveAddressRequest(Context context, String address) {
		super(context);
		setRequestMethod(1);
		addressId = address;
	}

	@Override
	public Map<String, String> getQueryParams() {
		Map<String, String> param = super.getQueryParams();
		param.put("addressId", addressId);
		return param;
	}

	@Override
	public Object parseResponse(String result) {
		return parseSaveAddress(result);
	}

	public CurrentOrderResult parseSaveAddress(String result) {
		// A null from the base parse returns null with no toast. A Gson exception prints its stack
		// trace, shows the network_error toast and returns null.
		Object json = super.parseResponse(result);
		if (json == null) {
			return null;
		} else {
			try {
				return new Gson().fromJson(result, CurrentOrderResult.class);
			} catch (Exception e) {
				e.printStackTrace();
				Toaster.showToastResId(R.string.network_error);
				return null;
			}
		}
	}
	
	@Override
	public String getApiPath() {
		return "app/currentOrder/saveAddress";
	}
}
