/*
 * Fetches a miaosha list with request method 0, optionally narrowed by group and SKU. After
 * confirming the reply carries a data object, it maps the full reply onto MiaoshaResult with Gson.
 */
package com.taltevik.b2c.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.taltevik.b2c.model.MiaoshaResult;
import com.taltevik.b2c.net.base.JsonApiTask;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.util.StringUtils;

import java.util.Map;

import org.json.JSONObject;

public class MiaoshaListRequest extends JsonApiTask {
    private static final String TAG = MiaoshaListRequest.class.getSimpleName();
    private String groupId;
    private String skuId;
    public MiaoshaListRequest(Context context, boolean bshowDialog, String groupId) {
         // The short form delegates with a null skuId.
         this(context,bshowDialog,groupId,null);
    }
    public MiaoshaListRequest(Context context, boolean bshowDialog, String groupId,String skuId) {
        super(context, bshowDialog);
        this.groupId = groupId;
        this.skuId = skuId;
    }
    @Override
    public String getApiPath() {
        return "app/miaosha/list";
    }
    @Override
    public int getRequestMethod() {
       return 0;
    }

    @Override
    public Map<String, String> getQueryParams() {
        Map<String, String> params = super.getQueryParams();
        // Each filter is put only when StringUtils.isNotEmpty accepts it, so either one may be
        // missing from the request.
        if (StringUtils.isNotEmpty(groupId)) {
           params.put("groupId", groupId);
        }
        if (StringUtils.isNotEmpty(skuId)) {
            params.put("skuId", skuId);
        }
        return params;
    }
    @Override
    public Object parseResponse(String result) {
        return parseMiaoshaList(result);
    }

    public MiaoshaResult parseMiaoshaList(String result) {
        // The raw reply is logged at info level before any check; a null reply is logged as
        // "result:null".
        Logger.logInfo(TAG, "result:" + result);
        if (TextUtils.isEmpty(result))
            return null;
        JSONObject jsonObject = (JSONObject) super.parseResponse(result);
        if (jsonObject == null)
            return null;
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null)
            return null;

        // Gson parses result rather than data, so MiaoshaResult is matched against the top-level
        // keys of the reply; failures are printed and give null.
        try {
            Gson gson = new Gson();
            MiaoshaResult list = gson.fromJson(result, MiaoshaResult.class);
            return list;
        } catch (Exception e) {
              e.printStackTrace();
        }

        return null;
    }

}
