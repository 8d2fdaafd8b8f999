/*
 * Fetches review counts for one item from "app/itemDetail/commentCount". The "data" object of the
 * base-parsed JSON is wrapped in a ProductDetailEvaluateNumResult.
 */
package com.taltevik.b2c.net;

import android.content.Context;
import android.text.TextUtils;

import com.taltevik.b2c.model.ProductDetailEvaluateNumResult;
import com.taltevik.b2c.net.base.JsonApiTask;
import com.taltevik.b2c.util.Logger;

import java.util.Map;

import org.json.JSONObject;

/**
 * 获取商品评价数接口
 */
public class ProductEvaluateNumRequest extends JsonApiTask {
	private String itemId;

	/**
	 * Defaults the second constructor flag to false.
	 */
	public ProductEvaluateNumRequest(Context c, String itemId) {
		this(c, itemId, false);
	}

	public ProductEvaluateNumRequest(Context c, String itemId,
			boolean isShowProgress) {
		// The flag goes straight to the base constructor as its second argument.
		super(c, isShowProgress);
		setRequestMethod(0);
		setShowErrorToast(false);
		this.itemId = itemId;
	}

	@Override
	public Map<String, String> getQueryParams() {
		Map<String, String> map = super.getQueryParams();
		map.put("itemId", itemId);
		return map;
	}

	@Override
	public Object parseResponse(
			final String result) {
		Logger.logInfo("ProductDetailEvaluateNumRequest", "result:" + result);
		// Empty text returns null before the base parser is reached.
		if (TextUtils.isEmpty(result)) {
			return null;
		}

		JSONObject obj = (JSONObject) super.parseResponse(result);
		if (obj == null) {
			return null;
		}

		JSONObject data;
		ProductDetailEvaluateNumResult ret = null;

		// Any exception while building the result is printed and null is returned, the same as
		// when "data" is absent.
		try {
			data = obj.optJSONObject("data");

			if (data != null) {
				ret = new ProductDetailEvaluateNumResult(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public String getApiPath() {
		return "app/itemDetail/commentCount";
	}
}
