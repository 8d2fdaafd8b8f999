/*
 * Posts a JSON body holding a list of SKU ids to "app/recommend/uniform". A RecommendListResult is
 * built from the "data" object of the reply, parsing the text directly rather than through the
 * base parser.
 */
package com.taltevik.b2c.net;

import android.content.Context;
import android.text.TextUtils;

import com.taltevik.b2c.model.RecommendListResult;
import com.taltevik.b2c.net.base.JsonApiTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendUniformRequest extends JsonApiTask {
	private JSONArray skuIdList;

	@Override
	public Object parseResponse(String result) {
		return parseRecommendList(result);
	}

	public RecommendUniformRequest(Context c, JSONArray skuIdList) {
		super(c);
		this.skuIdList = skuIdList;
		this.setRequestMethod(1);
	}

	@Override
	public String getRequestBody() {
		JSONObject data = new JSONObject();

		try {
			// With a null skuIdList, org.json removes the key, so the body becomes {}.
			data.put("skuIdList", this.skuIdList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data.toString();
	}

	public RecommendListResult parseRecommendList(String result) {
		RecommendListResult res = null;

		// Null, empty, unparsable or data-less replies all give null.
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject json = new JSONObject(result);

				if (json != null) {
					json = json.optJSONObject("data");

					if (json != null) {
						res = new RecommendListResult(json);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return res;
	}

	@Override
	public String getApiPath() {
		return "app/recommend/uniform";
	}
}
