/*
 * Removes out-of-stock SKUs through app/order/deleteNoStockSkus, sending the given SKU ID array in
 * the body. The reply is mapped to CurrentOrderResult, the same type the current-order request
 * returns.
 */
package com.taltevik.b2c.net;

import android.content.Context;

import com.google.gson.Gson;
import com.taltevik.b2c.model.CurrentOrderResult;
import com.taltevik.b2c.net.base.JsonApiTask;
import com.taltevik.b2c.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 删除无货商品接口
 */
@SuppressWarnings("unused")
public class DeleteNoStockSkusRequest extends JsonApiTask {
	private JSONArray skuIdList;

	public DeleteNoStockSkusRequest(Context context, JSONArray skuIdList) {
		super(context);
		this.skuIdList = skuIdList;
	}

	@Override
	public String getApiPath() {
		return "app/order/deleteNoStockSkus";
	}

	@Override
	public String getRequestBody() {
        // Wrapping the array in a one-entry map gives a body of the form {"skuIdList":[...]}.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("skuIdList", skuIdList);
        return new JSONObject(map).toString();
    }


    @Override
	public Object parseResponse(String result) {
		Logger.logVerbose("DeleteNoStockSkuRequest", "result:" + result);
		// The raw reply is logged first. A null from the base parse gives null, and a Gson
		// exception prints its stack trace and also gives null.
		Object json = super.parseResponse(result);
		if (json == null) {
			return null;
		} else {
			try {
				return new Gson().fromJson(result, CurrentOrderResult.class);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}
}
