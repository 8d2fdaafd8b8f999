/*
 * Adds a quantity of one SKU to the cart through app/cart/addSku, sending skuId and num as query
 * parameters on top of the base set.
 */
package com.taltevik.b2c.net;

import android.content.Context;
import android.text.TextUtils;

import com.taltevik.b2c.net.base.JsonApiTask;

import java.util.Map;

import org.json.JSONObject;

/**
 * 加入购物车
 */
public class AddSkuRequest extends JsonApiTask {
    private String skuId;
    private int num;
    
    public AddSkuRequest(Context context,String skuId,int num) {
        super(context, true);
        this.skuId = skuId;
        this.num = num;
    }

    @Override
    public Map<String, String> getQueryParams() {
        Map param = super.getQueryParams();
        param.put("skuId", skuId);
        // num is sent as its decimal text, so 3 becomes "3".
        param.put("num", num + "");
        return param;
    }
    
    @Override
    public Object parseResponse(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        } else {
            JSONObject json = (JSONObject) super.parseResponse(result);
            // A reply with no data object yields null. Otherwise the result is the top-level
            // isSuccess flag, not a field inside data, and it is false when the flag is absent.
            if (json == null || json.optJSONObject("data") == null) {
                return null;
            } else {
                    return json.optBoolean("isSuccess", false);
            }
        }
    }

    @Override
    public String getApiPath() {
        return "app/cart/addSku";
    }

}
