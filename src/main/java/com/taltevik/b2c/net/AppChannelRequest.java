/*
 * Fetches one channel page by channelId from app/channel/appChannel and turns the reply into a
 * ChannelAppChannelResult, showing a toast when the reply cannot be used.
 */
package com.taltevik.b2c.net;

import android.content.Context;

import com.taltevik.b2c.R;
import com.taltevik.b2c.model.ChannelAppChannelResult;
import com.taltevik.b2c.net.base.JsonApiTask;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.Toaster;

import java.util.Map;

/**
 * 频道页接口
 */
public class AppChannelRequest extends JsonApiTask {

	private String channelId;


	public AppChannelRequest(Context context, String channelId) {
		super(context);
		setRequestMethod(0);
		this.channelId = channelId;
	}

	@Override
	public Map<String, String> getQueryParams() {
		Map<String, String> param = super.getQueryParams();
		param.put("channelId", channelId);
		return param;
	}

	/**
	 * This method does not call the base parse. A nonzero resultCode from the base task shows a
	 * connection-failure toast. Empty text, or text that fromString cannot turn into a result,
	 * shows the network_error toast. A parsed reply whose isSuccess is false becomes null without
	 * a toast, so only a successful result reaches the caller.
	 */
	@Override
	public Object parseResponse(String result) {
		ChannelAppChannelResult channelBaseResultData = null;
		if (resultCode != 0) {
			Toaster.showText("网络连接失败，请检查网络后重新尝试");
		} else if (StringUtils.isNullText(result)) {
			Toaster.showToastResId(R.string.network_error);
		} else {
			channelBaseResultData = ChannelAppChannelResult.fromString(result);
			if (channelBaseResultData == null) {
				Toaster.showToastResId(R.string.network_error);
			} else if (!channelBaseResultData.isSuccess()) {
				channelBaseResultData = null;
			}
		}
		return channelBaseResultData;
	}

	@Override
	public String getApiPath() {
		return "app/channel/appChannel";
	}
}
