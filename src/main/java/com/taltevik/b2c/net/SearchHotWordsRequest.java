/*
 * Fetches hot search words from "app/search/findHotWords" with only the base parameters. A
 * SearchGuessResult is built from the whole JSON object the base parser returns.
 */
package com.taltevik.b2c.net;

import android.content.Context;
import android.text.TextUtils;

import com.taltevik.b2c.model.SearchGuessResult;
import com.taltevik.b2c.net.base.JsonApiTask;

import java.util.Map;

import org.json.JSONObject;

public class SearchHotWordsRequest extends JsonApiTask {
	public SearchHotWordsRequest(Context c) {
		super(c);
	}

	@Override
	public Map<String, String> getQueryParams() {
		Map<String, String> map = super.getQueryParams();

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
		SearchGuessResult r = null;

		// Empty text or a null result from the base parser both return null.
		if (TextUtils.isEmpty(result)) {
			return r;
		}

		JSONObject json = (JSONObject) super.parseResponse(result);

		if (json == null) {
			return r;
		}

		r = SearchGuessResult.fromJson(json);

		return r;
	}

	@Override
	public String getApiPath() {
		return "app/search/findHotWords";
	}

}
