/*
 * Marks cart items as checked or unchecked. The checked flag picks the endpoint, Gson serializes
 * the CheckEditParams as the body, and the reply becomes the updated CartResult.
 */
package com.taltevik.b2c.net;

import android.content.Context;

import com.google.gson.Gson;
import com.taltevik.b2c.model.CartResult;
import com.taltevik.b2c.model.CheckEditParams;
import com.taltevik.b2c.net.base.JsonApiTask;

/**
 * 选中或取消选中商品
 */
@SuppressWarnings("unused")
public class CheckSkuRequest extends JsonApiTask {
    private CheckEditParams params;
    private boolean checked;
    
    public CheckSkuRequest(Context context, CheckEditParams params,boolean checked) {
        super(context);
        setRequestMethod(1);
        this.params = params;
        this.checked = checked;
    }

    @Override
    public String getApiPath() {
        // The path is chosen when it is requested, from checked. For example, false sends the same
        // body to app/cart/uncheckSku.
        return checked ? "app/cart/checkSku" : "app/cart/uncheckSku";
    }

    @Override
    public Object parseResponse(String result) {
        // A null from the base parse or a Gson exception both give null.
        Object json = super.parseResponse(result);
        if (json == null) {
            return null;
        } else {
            try {
                return new Gson().fromJson(result, CartResult.class);
            } catch (Exception e) {
                return null;
            }
        }
    }
    
    @Override
    public String getRequestBody() {
        return new Gson().toJson(params);
    }

}
