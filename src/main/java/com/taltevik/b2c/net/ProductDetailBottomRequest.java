/*
 * Loads the lower part of a product detail page for one SKU with request method 0, using whatever
 * path setUrl supplied. After checking for a data object, it maps the full reply onto
 * ProductItemDetailBottomResult with Gson.
 */
package com.taltevik.b2c.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.taltevik.b2c.model.ProductItemDetailBottomResult;
import com.taltevik.b2c.net.base.JsonApiTask;
import com.taltevik.b2c.util.Logger;

import java.util.Map;

import org.json.JSONObject;

public class ProductDetailBottomRequest extends JsonApiTask {

    private String skuId;
    /**
     * Endpoint path returned by getApiPath; it stays null until setUrl is called, so setUrl must
     * run before the request is sent.
     */
    private String url;

    /**
     * The constructor does not fix the endpoint; a separate setUrl call supplies it.
     */
    public ProductDetailBottomRequest(Context context,String skuId,boolean bshowDialog) {
        super(context,bshowDialog);
        setRequestMethod(0);
        this.skuId = skuId;
    }

    @Override
    public String getApiPath() {
        return url;
    }

    @Override
    public Map<String, String> getQueryParams() {
        Map<String, String> params = super.getQueryParams();
        // skuId is the only parameter added to the base map.
        params.put("skuId", skuId);
        return params;
    }

    @Override
    public Object parseResponse(String result) {
        return parseProductDetailBottom(result);
    }

    public ProductItemDetailBottomResult parseProductDetailBottom(String result) {
        // The whole reply is logged at info level under the DEV tag on every parse.
        Logger.logInfo("DEV", "result:" + result);
        if (TextUtils.isEmpty(result))
            return null;
        JSONObject jsonObject = (JSONObject) super.parseResponse(result);
        if (jsonObject == null)
            return null;
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null)
            return null;

        // Gson reads result, not data, so the result class is matched against the top-level reply
        // keys; failures are printed and give null.
        try {
            Gson gson = new Gson();
            ProductItemDetailBottomResult list = gson.fromJson(result, ProductItemDetailBottomResult.class);
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Replaces the path that getApiPath returns, so it affects any later read of the endpoint.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
