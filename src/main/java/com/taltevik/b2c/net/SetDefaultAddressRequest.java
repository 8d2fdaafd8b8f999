/*
 * Marks one saved address as the default by sending its id to "app/address/setDefault". Empty
 * response text yields null; anything else goes through the base parser.
 */
package com.taltevik.b2c.net;

import android.content.Context;
import android.text.TextUtils;

import com.taltevik.b2c.net.base.JsonApiTask;

import java.util.Map;

public class SetDefaultAddressRequest extends JsonApiTask {
	/**
	 * Sent unchanged under the key "id".
	 */
	private String id;

	public SetDefaultAddressRequest(Context c, String id) {
		super(c, true);

		this.id = id;
	}

	@Override
	public Map<String, String> getQueryParams() {
		Map<String, String> map = super.getQueryParams();

		map.put("id", id);
		return map;
	}

	@Override
	public Object parseResponse(String result) {
		return TextUtils.isEmpty(result) ? null : super.parseResponse(result);
	}

	@Override
	public String getApiPath() {
		return "app/address/setDefault";
	}
}
