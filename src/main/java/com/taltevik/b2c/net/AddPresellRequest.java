/*
 * Registers a SKU for presale through the addPresell endpoint and reduces the reply to the integer
 * under data.result.
 */
package com.taltevik.b2c.net;

import android.content.Context;

import com.taltevik.b2c.net.base.JsonApiTask;

import java.util.Map;

import org.json.JSONObject;

public class AddPresellRequest extends JsonApiTask {

    private String skuId = null;

    public AddPresellRequest(Context context, String skuId) {
        super(context, true);
        this.skuId = skuId;
    }

    @Override
    public String getApiPath() {
        return "app/profile/addPresell";
    }

    @Override
    public Map<String, String> getQueryParams() {
        Map<String, String> params = super.getQueryParams();
        params.put("skuId", skuId);// 商品编号
        return params;
    }

    @Override
    public Object parseResponse(String result) {
        // The base result is cast to JSONObject; a null result or a missing data object yields
        // null.
        JSONObject jsonObject = (JSONObject) super.parseResponse(result);
        if (jsonObject == null)
            return null;
        
        JSONObject dataObject = jsonObject.optJSONObject("data");
        if (dataObject == null) {
            return null;
        }
        
        // optInt returns 0 when result is absent or not numeric, so a missing field and a literal
        // 0 reach the caller the same way.
        return dataObject.optInt("result");
    }

}
