/*
 * Static factory that copies errorCode (default "-1") and message from the top level, then takes
 * "result" from the nested "data" object via AppUtil.getJsonString.
 */
package com.taltevik.b2c.model;

import com.taltevik.b2c.util.AppUtil;
import com.taltevik.b2c.util.Logger;

import java.io.Serializable;

import org.json.JSONObject;

public class SearchDefaultWordResult extends BaseResult implements
		Serializable {

	private static final String TAG = "SearchDefaultWordResult";
	private static final long serialVersionUID = 1L;
	private String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	/**
	 * Returns null only for null input. On any exception it logs, then still returns the partly
	 * filled result, so errorCode and message may be set while result is not.
	 */
	public static SearchDefaultWordResult fromJson(JSONObject json) {
		if (json == null) {
			return null;
		}

		SearchDefaultWordResult mResult = new SearchDefaultWordResult();

		try {
			String errorCode = json.optString("errorCode", "-1");
			String message = json.optString("message");
			mResult.setErrorCode(errorCode);
			mResult.setMessage(message);

			JSONObject data = json.optJSONObject("data");
			String descJson = AppUtil.getJsonString(data, "result");
			mResult.setResult(descJson);

		} catch (Exception e) {
			Logger.logDebug(TAG, e.toString());
			e.printStackTrace();
		}

		return mResult;
	}
}
