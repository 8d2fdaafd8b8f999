/*
 * Asks "app/account/sendSmsCode" to send a verification code to a mobile number, tagged with an
 * integer source.
 */
package com.taltevik.b2c.net;

import android.content.Context;

import com.taltevik.b2c.net.base.JsonApiTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 名称：验证码下发接口
 */
public class SendSmsCodeRequest extends JsonApiTask {
	private String mobile;
	private int source;

	public SendSmsCodeRequest(Context c, boolean isShowProgress, String mobile,
			int source) {
		super(c, isShowProgress);
		setRequestMethod(1);
		this.mobile = mobile;
		this.source = source;
	}

	@Override
	public Map<String, String> getQueryParams() {
		// A new map is used instead of the base parameters, so only mobile and source are sent,
		// with source as decimal text.
		Map<String, String> map = new HashMap<String, String>();

		map.put("mobile", mobile);
		map.put("source", String.valueOf(source));

		return map;
	}

	@Override
	public String getApiPath() {
		return "app/account/sendSmsCode";
	}
}
