/*
 * Requests the coupon tied to a product by sending four identifiers to getItemCoupon. The reply's
 * data object is returned as a raw JSONObject for the caller to read.
 */
package com.taltevik.b2c.net;

import android.content.Context;

import com.taltevik.b2c.net.base.JsonApiTask;

import java.util.Map;

import org.json.JSONObject;

/**
 * 查询商品的优惠券
 */
public class ItemCouponRequest extends JsonApiTask {
    private String ruleId;
    private String key;
    private String skuId;
    private String batchId;

    public ItemCouponRequest(Context context, String ruleId,String key,String skuId,String batchId, boolean bshowDialog) {
        // bshowDialog is passed straight to the base task.
        super(context, bshowDialog);
        this.ruleId = ruleId;
        this.key = key;
        this.skuId = skuId;
        this.batchId = batchId;
    }

    @Override
    public String getApiPath() {
        return "app/profile/getItemCoupon";
    }

    @Override
    public Map<String, String> getQueryParams() {
        Map<String, String> params = super.getQueryParams();
        // All four values are put unchecked, so any null argument becomes a null map value.
        params.put("ruleId",ruleId);
        params.put("key",key);
        params.put("skuId",skuId);
        params.put("batchId",batchId);
        return params;
    }

    @Override
    public Object parseResponse(String result) {
        // A null base result or a reply without a data object produces null; otherwise the data
        // JSONObject is returned untouched.
        JSONObject jsonObject = (JSONObject) super.parseResponse(result);
        if(jsonObject == null){
            return null;
        }
        JSONObject dataObject = jsonObject.optJSONObject("data");
        if(dataObject == null){
            return null;
        }
        return dataObject;
    }

}
