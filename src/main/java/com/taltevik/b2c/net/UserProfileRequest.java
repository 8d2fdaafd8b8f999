/*
 * Reads the user profile from "app/profile/getInfo". The "data" object of the base-parsed JSON is
 * mapped onto UserProfileResult with Gson.
 */
package com.taltevik.b2c.net;

import android.content.Context;

import com.google.gson.Gson;
import com.taltevik.b2c.model.UserProfileResult;
import com.taltevik.b2c.net.base.JsonApiTask;
import com.taltevik.b2c.util.Logger;

import org.json.JSONObject;

public class UserProfileRequest extends JsonApiTask {
    private static final String TAG = UserProfileRequest.class.getSimpleName();

    public UserProfileRequest(Context c) {
        super(c);
        setRequestMethod(0);
    }

    @Override
    public String getApiPath() {
        return "app/profile/getInfo";
    }

    @Override
    public Object parseResponse(String result) {
        UserProfileResult r = null;
        final JSONObject res = (JSONObject) super.parseResponse(result);

        if (res == null) {
            return r;
        }

        // A reply without a "data" object returns null before Gson runs.
        JSONObject data = res.optJSONObject("data");

        if (data == null) {
            return r;
        }

        // Gson mapping failures are logged and turn into a null result.
        try {
            Gson gson = new Gson();
            r = gson.fromJson(data.toString(), UserProfileResult.class);
        } catch (Exception e) {
            Logger.logWarn(TAG, "parse user response, json exception", e);
        }

        return r;
    }
}
