/*
 * Requests the address list for a city from "app/baseAddress/list", optionally narrowed to one
 * district. Non-empty response text goes to the base task's JSON parsing.
 */
package com.taltevik.b2c.net;

import android.content.Context;
import android.text.TextUtils;

import com.taltevik.b2c.net.base.JsonApiTask;

import java.util.Map;

public class BaseAddressListRequest extends JsonApiTask {
	private int cityCode;
	private int districtCode;

	public BaseAddressListRequest(Context c, int cityCode, int districtCode) {
		super(c, true);
		this.setRequestMethod(0);
		
		this.cityCode = cityCode;
		this.districtCode = districtCode;
	}

	@Override
	public Map<String, String> getQueryParams() {
		Map<String, String> map = super.getQueryParams();

		map.put("cityCode", cityCode+"");
		
		// -1 marks "no district", so only cityCode is sent; e.g. districtCode 305 adds
		// districtCode=305.
		if(districtCode!=-1){
			 map.put("districtCode", districtCode+"");
		}

		return map;
	}

	@Override
	public Object parseResponse(String result) {
		return TextUtils.isEmpty(result) ? null : super.parseResponse(result);
	}

	@Override
	public String getApiPath() {
		return "app/baseAddress/list";
	}
}
