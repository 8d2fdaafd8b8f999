/*
 * Saves changes to one address at "app/address/update". Its contact, text and region fields are
 * copied from an Address into the base query parameters.
 */
package com.taltevik.b2c.net;

import android.content.Context;
import android.text.TextUtils;

import com.taltevik.b2c.model.Address;
import com.taltevik.b2c.net.base.JsonApiTask;

import java.util.Map;

public class UpdateAddressRequest extends JsonApiTask {
	private Address address;

	public UpdateAddressRequest(Context c, Address address) {
		super(c, true);

		this.address = address;
	}

	@Override
	public Map<String, String> getQueryParams() {
		Map<String, String> map = super.getQueryParams();

		// A null Address sends only the base parameters.
		if (address != null) {
			map.put("userName", address.userName);
			map.put("fullAddress", address.fullAddress);
			map.put("detailAddress", address.detailAddress);
			// Region codes are concatenated with an empty string, so each one is sent as text.
			map.put("provinceCode", address.provinceCode + "");
			map.put("cityCode", address.cityCode + "");
			map.put("districtCode", address.districtCode + "");
			map.put("streetCode", address.streetCode + "");
			map.put("mobile", address.mobile);
			
			map.put("id", address.id);
		}
		return map;
	}

	@Override
	public Object parseResponse(String result) {
		// Empty response text yields null without calling the base parser.
		return TextUtils.isEmpty(result) ? null : super.parseResponse(result);
	}

	@Override
	public String getApiPath() {
		return "app/address/update";
	}
}
