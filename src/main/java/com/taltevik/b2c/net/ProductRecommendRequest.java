/*
 * Fetches recommended products for one SKU from "app/recommend/item". The base parser's JSON is
 * reduced to its "data" object and wrapped in a RecommendListResult.
 */
package com.taltevik.b2c.net;

import android.content.Context;
import android.text.TextUtils;

import com.taltevik.b2c.model.RecommendListResult;
import com.taltevik.b2c.net.base.JsonApiTask;
import com.taltevik.b2c.util.Logger;

import java.util.Map;

import org.json.JSONObject;

/**
 * 名称：获取商品推荐接口
 */
public class ProductRecommendRequest extends JsonApiTask {
	private String skuId;

	public ProductRecommendRequest(Context c, String skuId) {
		// The two-argument form passes false as the flag given to the base constructor.
		this(c, skuId, false);
	}

	public ProductRecommendRequest(Context c, String skuId, boolean isShowProgress) {
		super(c, isShowProgress);
		setRequestMethod(0);
		setShowErrorToast(false);
		this.skuId = skuId;
	}

	@Override
	public Map<String, String> getQueryParams() {
		Map<String, String> map = super.getQueryParams();

		map.put("skuId", skuId);
		return map;
	}

	@Override
	public Object parseResponse(
			final String result) {
		Logger.logInfo("ProductDetailRecommendRequest", "result:" + result);
		// Empty text is rejected here, before the base parser runs.
		if (TextUtils.isEmpty(result)) {
			return null;
		}

		JSONObject obj = (JSONObject) super.parseResponse(result);
		if (obj == null) {
			return null;
		}

		JSONObject data;
		RecommendListResult ret = null;

		// An absent "data" object or an exception from RecommendListResult both return null; the
		// exception is only printed.
		try {
			data = obj.optJSONObject("data");

			if (data != null) {
				ret = new RecommendListResult(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public String getApiPath() {
		return "app/recommend/item";
	}
}
