/*
 * Fetches help-center content with request method 0. parseHelpCenter confirms the reply has a data
 * object and then maps the whole reply text onto HelpCenterResult with Gson.
 */
package com.taltevik.b2c.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.taltevik.b2c.model.HelpCenterResult;
import com.taltevik.b2c.net.base.JsonApiTask;
import com.taltevik.b2c.util.Logger;

import org.json.JSONObject;

public class HelpCenterRequest extends JsonApiTask {

    public HelpCenterRequest(Context context) {
        super(context);
        setRequestMethod(0);
    }

    @Override
    public String getApiPath() {
        return "app/config/helpCenter";
    }

    @Override
    public Object parseResponse(String result) {
        return parseHelpCenter(result);
    }


    public HelpCenterResult parseHelpCenter(String result) {
        // An empty reply stops here, before the base parser runs.
        if(TextUtils.isEmpty(result))
            return null;
        JSONObject jsonObject = (JSONObject) super.parseResponse(result);
        if (jsonObject == null)
            return null;

        JSONObject dataObject = jsonObject.optJSONObject("data");
        if(dataObject==null){
            return null;
        }
        // Gson receives result rather than dataObject, so HelpCenterResult fields are matched
        // against the top-level keys of the reply.
        try{
            Gson gson = new Gson();
            HelpCenterResult list = gson.fromJson(result, HelpCenterResult.class);
            return list;
        }catch(Exception e){
            // Only the exception message is logged, at debug level, before null is returned.
            Logger.logDebug("HelpCenterRequest", e.getMessage());
        }

        return null;
    }
}
