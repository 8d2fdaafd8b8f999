/*
 * Gets the number of items in the cart from app/cart/skuCount and wraps the reply in a
 * CartNumResult.
 */
package com.taltevik.b2c.net;

import android.content.Context;

import com.taltevik.b2c.model.CartNumResult;
import com.taltevik.b2c.net.base.JsonApiTask;
import com.taltevik.b2c.util.StringUtils;

import org.json.JSONObject;

/**
 * 购物车商品总数
 */
public class SkuCountRequest extends JsonApiTask {
	
	@Override
	public Object parseResponse(String result) {
		return parseCartNum(result);
	}


	public SkuCountRequest(Context context) {
		super(context);
		setRequestMethod(0);
	}

	public CartNumResult parseCartNum(String result) {
		CartNumResult cartNumResult = null;
		// This skips the base parse and builds a JSONObject from the text directly. Empty text, or
		// any exception from parsing or from the CartNumResult constructor, leaves the result
		// null.
		if (!StringUtils.isEmpty(result)) {
			try {
				JSONObject jsonObj = new JSONObject(result);
				cartNumResult = new CartNumResult(jsonObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cartNumResult;
	}
	
	

	@Override
	public String getApiPath() {
		return "app/cart/skuCount";
	}

}
