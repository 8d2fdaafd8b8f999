/*
 * Loads the channel list from app/channel/list with error toasts turned off and parses it into
 * ChannelListResult. The base task's enabled flag is exposed under the name withCache, and
 * setEnabledFlag is routed through it.
 */
package com.taltevik.b2c.net;

import android.content.Context;

import com.google.gson.Gson;
import com.taltevik.b2c.model.ChannelListResult;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.net.base.JsonApiTask;
import com.taltevik.b2c.util.Logger;

import org.json.JSONObject;

/**
 * 频道列表
 */
public class ChannelListRequest extends JsonApiTask {
	private static final String tag = ChannelListRequest.class.getSimpleName();

	/**
	 * setEnabledFlag calls withCache, which calls super.setEnabledFlag. Because the chain ends in
	 * the superclass method, both names lead to the same setting without recursion.
	 */
	@Override
	public ApiTask setEnabledFlag(boolean flag) {
		return withCache(flag);
	}

	public ChannelListRequest(Context context, boolean syncFlag) {
		super(context, syncFlag);
		setRequestMethod(0);
		setShowErrorToast(false);
	}

	public ChannelListRequest withCache(boolean on) {
		return (ChannelListRequest) super.setEnabledFlag(on);
	}

	@Override
	public Object parseResponse(String result) {
		// A null from the base parse returns null. A Gson failure is logged as a warning and also
		// yields null.
		JSONObject json = (JSONObject) super.parseResponse(result);
		if (json == null) {
			return null;
		}
		ChannelListResult channelListResult = null;
		try {
			channelListResult = new Gson().fromJson(result,
					ChannelListResult.class);
		} catch (Exception e) {
			Logger.logWarn(tag, "parse channel list response, json exception", e);
			channelListResult = null;
		}

		return channelListResult;
	}

	

	@Override
	public String getApiPath() {
		return "app/channel/list";
	}
}
