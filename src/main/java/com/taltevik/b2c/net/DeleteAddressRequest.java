/*
 * Deletes one saved address by sending its id to "app/address/delete". Empty response text yields
 * null; anything else goes through the base task's JSON parsing.
 */
package com.taltevik.b2c.net;

import android.content.Context;
import android.text.TextUtils;

import com.taltevik.b2c.net.base.JsonApiTask;

import java.util.Map;

public class DeleteAddressRequest extends JsonApiTask {
	private String addressId;

	public DeleteAddressRequest(Context c, String addressId) {
		super(c, true);

		this.addressId = addressId;
	}

	@Override
	public Map<String, String> getQueryParams() {
		Map<String, String> map = super.getQueryParams();

		// The server-side key is "id", not "addressId".
		map.put("id", addressId);
		return map;
	}

	@Override
	public Object parseResponse(String result) {
		return TextUtils.isEmpty(result) ? null : super.parseResponse(result);
	}

	@Override
	public String getApiPath() {
		return "app/address/delete";
	}
}
