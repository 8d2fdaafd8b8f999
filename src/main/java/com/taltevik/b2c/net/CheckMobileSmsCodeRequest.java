/*
 * Checks an SMS code against a mobile number at app/account/checkMobileSmsCode, using request
 * method code 1.
 */
package com.taltevik.b2c.net;

import android.content.Context;

import com.taltevik.b2c.net.base.JsonApiTask;

import java.util.HashMap;
import java.util.Map;

public class CheckMobileSmsCodeRequest extends JsonApiTask {
	private String mobile;
	private String smsCode;

	public CheckMobileSmsCodeRequest(Context context, boolean showDialog,
			String phone, String code) {
		super(context, showDialog);
		setRequestMethod(1);
		mobile = phone;
		smsCode = code;
	}

	@Override
	public Map<String, String> getQueryParams() {
		// A fresh map carries only mobile and smsCode. Unlike the other requests here, the base
		// query parameters are not included.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("mobile", mobile);
		param.put("smsCode", smsCode);
		return param;
	}

	@Override
	public String getApiPath() {
		return "app/account/checkMobileSmsCode";
	}

}
