/*
 * Asks "app/version/checkUpdate" whether a newer build exists, sending platform "2" and the
 * installed version code. The JSON returned by the base parser is turned into an UpgradeInfo with
 * Gson.
 */
package com.taltevik.b2c.net;

import android.content.Context;

import com.google.gson.Gson;
import com.taltevik.b2c.update.UpgradeInfo;
import com.taltevik.b2c.net.base.JsonApiTask;
import com.taltevik.b2c.util.DeviceUtil;
import com.taltevik.b2c.util.Logger;

import java.util.Map;

import org.json.JSONObject;

public class CheckUpdateRequest extends JsonApiTask {
	private static final String TAG = CheckUpdateRequest.class.getSimpleName();
	/**
	 * Kept so getQueryParams can read the installed version code when the parameters are built.
	 */
	Context context;

	public CheckUpdateRequest(Context c, boolean isShowErrorToast) {
		super(c, isShowErrorToast);
		this.context = c;
		super.setShowErrorToast(isShowErrorToast);
	}

	@Override
	public Map<String, String> getQueryParams() {
		Map<String, String> map = super.getQueryParams();
		map.put("platform", "2");
		map.put("version", String.valueOf(DeviceUtil.getVersionCode(context)));
		return map;
	}

	/**
	 * This override always reports method code 0 for every instance.
	 */
	@Override
	public int getRequestMethod() {
		return 0;
	}

	@Override
	public Object parseResponse(String result) {
		UpgradeInfo upgrade = null;
		JSONObject json = (JSONObject) super.parseResponse(result);

		if (json == null) {
			return upgrade;
		}

		// Gson mapping failures are logged and yield null, the same result callers get for an
		// unparsable response.
		try {
			Gson gson = new Gson();
			upgrade = gson.fromJson(json.toString(), UpgradeInfo.class);
		} catch (Exception e) {
			Logger.logWarn(TAG, "parse upgrade info error", e);
		}

		return upgrade;
	}

	@Override
	public String getApiPath() {
		return "app/version/checkUpdate";
	}
}
