/*
 * Adds one SKU to the user's favorites by sending skuId to the addFavorite endpoint. bshowDialog
 * is passed straight to the base task, and the reply goes through the base parser unchanged.
 */
package com.taltevik.b2c.net;

import android.content.Context;

import com.taltevik.b2c.net.base.JsonApiTask;

import java.util.Map;

public class AddFavoriteRequest extends JsonApiTask {
    private String skuId;

    public AddFavoriteRequest(Context context,String skuId, boolean bshowDialog) {
        super(context, bshowDialog);
        this.skuId = skuId;
    }

    @Override
    public String getApiPath() {
        return "app/profile/addFavorite";
    }

    @Override
    public Map<String, String> getQueryParams() {
        Map<String, String> params = super.getQueryParams();
        // skuId is put as given, so a null argument becomes a null map value.
        params.put("skuId", skuId);
        return params;
    }

    @Override
    public Object parseResponse(String result) {
        return super.parseResponse(result);
    }

}
