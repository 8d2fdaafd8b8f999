/*
 * Loads full detail for one SKU from "app/itemDetail/item", parsing the raw text itself instead of
 * using the base parser. A false "isSuccess" shows the server's message and yields null; otherwise
 * Gson maps the whole response onto ProductItemDetailUpResult.
 */
package com.taltevik.b2c.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.taltevik.b2c.model.ProductItemDetailUpResult;
import com.taltevik.b2c.net.base.JsonApiTask;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.util.MainHandler;
import com.taltevik.b2c.view.Toaster;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名称：获取商品详细接口
 */
public class ProductItemDetailRequest extends JsonApiTask {
	private String skuId;

	public ProductItemDetailRequest(Context c, String skuId,
			boolean isShowProgress) {
		super(c, isShowProgress);
		setRequestMethod(0);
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
		Logger.logInfo("GAO", "result:" + result);
		if (TextUtils.isEmpty(result)) {
			return null;
		}
		
		// Malformed text lands in the outer catch and Gson errors in the inner one; both print a
		// stack trace and end in null.
		try {
			final JSONObject json = new JSONObject(result);
			
			// A missing "isSuccess" key counts as failure.
			boolean isSuccess = json.optBoolean("isSuccess", false);
			json.optInt("errorCode", -1);
			json.optJSONObject("data");

			if(!isSuccess){
				// The message toast is posted to the main handler and runs later, while null is
				// returned at once.
				MainHandler.getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						Toaster.showText(json.optString("message"));
					}
				});
				return null;
			}
			//数据解析
			try {
				Gson gson = new Gson();
				// Gson reads the full response text, not just "data", so the result class must
				// mirror the top-level shape.
				ProductItemDetailUpResult obj = gson.fromJson(result,
						ProductItemDetailUpResult.class);
				return obj;
			} catch (Exception e) {
				e.printStackTrace();
			}
			

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String getApiPath() {
		return "app/itemDetail/item";
	}
}
