/*
 * Loads the cart list from app/cart/cart and maps the reply onto CartResult with Gson.
 */
package com.taltevik.b2c.net;

import android.content.Context;

import com.google.gson.Gson;
import com.taltevik.b2c.model.CartResult;
import com.taltevik.b2c.net.base.JsonApiTask;

import java.util.Map;

/**
 * 购物车列表
 */
public class CartRequest extends JsonApiTask {
	public CartRequest(Context context, boolean syncFlag) {
		super(context, syncFlag);
		setRequestMethod(0);
	}

	@Override
	public Map<String, String> getQueryParams() {
		Map<String, String> param = super.getQueryParams();
		return param;
	}

	@Override
	public Object parseResponse(String result) {
		// The base parse acts as a gate. If it yields null, the method returns null. Otherwise the
		// same raw text is parsed a second time into CartResult, and any Gson exception also gives
		// null.
		Object json = super.parseResponse(result);
		if (json == null) {
			return null;
		} else {
			try {
				return new Gson().fromJson(result, CartResult.class);
			} catch (Exception e) {
				return null;
			}
		}
	}

	@Override
	public String getApiPath() {
		return "app/cart/cart";
	}

}
