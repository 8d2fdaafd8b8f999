/*
 * Loads the app's general configuration with request method 0 and maps the data object onto
 * GeneralConfig with Gson.
 */
package com.taltevik.b2c.net;

import android.content.Context;

import com.google.gson.Gson;
import com.taltevik.b2c.model.GeneralConfig;
import com.taltevik.b2c.net.base.JsonApiTask;
import com.taltevik.b2c.util.Logger;

import org.json.JSONObject;

public class GeneralConfigRequest extends JsonApiTask {
    private static final String TAG = GeneralConfigRequest.class.getSimpleName();

    public GeneralConfigRequest(Context context) {
        super(context);
        setRequestMethod(0);
        // This is the only request here that passes false to setShowErrorToast.
        setShowErrorToast(false);
    }

    @Override
    public String getApiPath() {
        return "app/config/general";
    }

    @Override
    public Object parseResponse(String result) {
        JSONObject jsonObject = (JSONObject) super.parseResponse(result);

        if (jsonObject == null)
            return null;

        JSONObject dataObject = jsonObject.optJSONObject("data");

        if (dataObject == null)
            return null;

        // A Gson failure is logged as a warning and null is returned, just as for a missing reply
        // or data object.
        try {
            Gson gson = new Gson();
            return gson.fromJson(dataObject.toString(), GeneralConfig.class);
        } catch (Exception e) {
            Logger.logWarn(TAG, "parse login response, json exception", e);
        }

        return null;
    }
}
