/*
 * Lists the user's presale registrations with request method 0 and returns the reply's data object
 * as a raw JSONObject.
 */
package com.taltevik.b2c.net;

import android.content.Context;
import android.text.TextUtils;

import com.taltevik.b2c.net.base.JsonApiTask;

import java.util.Map;

import org.json.JSONObject;

public class PresellListRequest extends JsonApiTask {

	public PresellListRequest(Context context) {
		super(context);
	}

	@Override
	public String getApiPath() {
		return "app/profile/myPresellList";
	}

	@Override
	public int getRequestMethod() {
		return 0;
	}

	@Override
	public Map<String, String> getQueryParams() {
		// No parameters beyond the base ones are added; the base map is returned unchanged.
		Map<String, String> params = super.getQueryParams();
		return params;
	}

	@Override
	public Object parseResponse(String result) {
		return parsePresellList(result);
	}


	public JSONObject parsePresellList(String result) {
		// An empty reply, a null base result or a missing data object each yield null.
		if (TextUtils.isEmpty(result))
			return null;
		JSONObject jsonObject = (JSONObject) super.parseResponse(result);
		if (jsonObject == null)
			return null;
		JSONObject dataObject = jsonObject.optJSONObject("data");
		if(dataObject == null){
		    return null;
		}
		
		return dataObject;
	}

}
