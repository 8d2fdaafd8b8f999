/*
 * Fetches the default search word from "app/search/defaultWord", parsing the text itself. A false
 * or missing "isSuccess" yields null; otherwise SearchDefaultWordResult.fromJson reads the whole
 * top-level object.
 */
package com.taltevik.b2c.net;

import android.content.Context;
import android.text.TextUtils;

import com.taltevik.b2c.model.SearchDefaultWordResult;
import com.taltevik.b2c.net.base.JsonApiTask;
import com.taltevik.b2c.util.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchDefaultWordRequest extends JsonApiTask {
	private static final String TAG = SearchDefaultWordRequest.class
			.getSimpleName();

	public SearchDefaultWordRequest(Context c) {
		super(c, false);
	}

	@Override
	public Map<String, String> getQueryParams() {
		Map<String, String> map = super.getQueryParams();
		return map;
	}

	@Override
	public int getRequestMethod() {
		return 0;
	}

	@Override
	public Object parseResponse(final String result) {
		SearchDefaultWordResult r = null;

		if (TextUtils.isEmpty(result)) {
			return r;
		}

		JSONObject json = null;

		try {
			json = new JSONObject(result);
			// optBoolean returns false when the key is absent, so such replies return null.
			Boolean isSuccess = json.optBoolean("isSuccess");
			if (!isSuccess) {
				return null;
			}
		} catch (JSONException e) {
			// After a parse error the exception is only logged, and execution continues to
			// fromJson with json still null.
			Logger.logWarn(TAG, "json exception", e);
		}

		r = SearchDefaultWordResult.fromJson(json);

		return r;
	}

	@Override
	public String getApiPath() {
		return "app/search/defaultWord";
	}
}
