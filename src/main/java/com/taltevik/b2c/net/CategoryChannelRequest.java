/*
 * Fetches a category channel page from app/channel/categoryChannel, sending the category ID under
 * the query name cate1Id, and maps the reply to CategoryChannelResult.
 */
package com.taltevik.b2c.net;

import android.content.Context;

import com.google.gson.Gson;
import com.taltevik.b2c.R;
import com.taltevik.b2c.model.CategoryChannelResult;
import com.taltevik.b2c.net.base.JsonApiTask;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.Toaster;

import java.util.Map;

/**
 * 分类频道
 */
public class CategoryChannelRequest extends JsonApiTask {

	private String categoryId;

	public CategoryChannelRequest(Context context, String categoryId) {
		super(context);
		setRequestMethod(0);
		this.categoryId = categoryId;
	}

	@Override
	public Map<String, String> getQueryParams() {
		Map<String, String> param = super.getQueryParams();
		param.put("cate1Id", categoryId);
		return param;
	}

	/**
	 * The checks match the app channel request. A nonzero resultCode shows a connection-failure
	 * toast. Empty text, or a null result from Gson, shows network_error. A result whose isSuccess
	 * is false becomes null with no toast.
	 */
	@Override
	public Object parseResponse(String result) {
		CategoryChannelResult categoryChannelResult = null;
		if (resultCode != 0) {
			Toaster.showText("网络连接失败，请检查网络后重新尝试");
		} else if (StringUtils.isNullText(result)) {
			Toaster.showToastResId(R.string.network_error);
		} else {
			// Gson exceptions are not caught here, so malformed JSON escapes from parseResponse
			// instead of becoming null.
			categoryChannelResult = new Gson().fromJson(result,
					CategoryChannelResult.class);
			if (categoryChannelResult == null) {
				Toaster.showToastResId(R.string.network_error);
			} else if (!categoryChannelResult.isSuccess()) {
				categoryChannelResult = null;
			}
		}
		return categoryChannelResult;
	}

	@Override
	public String getApiPath() {
		return "app/channel/categoryChannel";
	}
}
