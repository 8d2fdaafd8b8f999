/*
 * Registers an account at "app/account/register" from a mobile number, SMS code, password and its
 * confirmation. Response handling is left to the base task.
 */
package com.taltevik.b2c.net;

import android.content.Context;

import com.taltevik.b2c.net.base.JsonApiTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 名称：注册接口
 */
public class RegisterRequest extends JsonApiTask {
	private String mobile;
	private String smsCode;
	private String password;
	private String confirmPassword;

	public RegisterRequest(Context c, boolean isShowProgress,
			String mobile, String smsCode, String password, String confirmPassword) {
		super(c, isShowProgress);
		setRequestMethod(1);
		this.mobile = mobile;
		this.smsCode = smsCode;
		this.password = password;
		this.confirmPassword = confirmPassword;
	}

	@Override
	public Map<String, String> getQueryParams() {
		// A fresh map replaces the base task's parameters, so only these four fields are sent;
		// null values stay as null entries.
		Map<String, String> map = new HashMap<String, String>();

		map.put("mobile", mobile);
		map.put("smsCode", smsCode);
		map.put("password", password);
		map.put("confirmPassword", confirmPassword);

		return map;
	}

	@Override
	public String getApiPath() {
		return "app/account/register";
	}
}
