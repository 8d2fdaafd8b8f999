/*
 * Fetches search suggestions for a keyword from "app/search/suggest", parsing the text itself. A
 * false or missing "isSuccess" returns null; otherwise SearchSuggestResult.fromJson reads the
 * whole top-level object.
 */
package com.taltevik.b2c.net;

import android.content.Context;
import android.text.TextUtils;

import com.taltevik.b2c.model.SearchSuggestResult;
import com.taltevik.b2c.net.base.JsonApiTask;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchSuggestRequest extends JsonApiTask {
	private String keyword;

	public SearchSuggestRequest(Context c, String keyword) {
		super(c, false);
		this.keyword = keyword;
	}

	@Override
	public Map<String, String> getQueryParams() {
		Map<String, String> map = super.getQueryParams();
		map.put("keyword", keyword);

		return map;
	}

	/**
	 * This override returns method code 0 for every instance.
	 */
	@Override
	public int getRequestMethod() {
		return 0;
	}

	@Override
	public Object parseResponse(final String result) {
		SearchSuggestResult r = null;

		if (TextUtils.isEmpty(result)) {
			return r;
		}

		JSONObject json = null;

		try {
			json = new JSONObject(result);
			Boolean isSuccess = json.optBoolean("isSuccess");
			if (!isSuccess) {
				return null;
			}
		} catch (JSONException e) {
			// A parse error is only printed, and execution continues to fromJson with json still
			// null.
			e.printStackTrace();
		}

		r = SearchSuggestResult.fromJson(json);

		return r;
	}

	@Override
	public String getApiPath() {
		return "app/search/suggest";
	}
}
