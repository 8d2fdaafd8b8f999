/*
 * Posts a quantity change for one cart entry with request method 1. Once the base parser returns
 * non-null, the whole reply text is read into a CartResult with Gson.
 */
package com.taltevik.b2c.net;

import android.content.Context;

import com.google.gson.Gson;
import com.taltevik.b2c.model.CartResult;
import com.taltevik.b2c.net.base.JsonApiTask;

import java.util.Map;

/**
 * 修改购物车商品中，商品的额数量
 */
public class ChangeSkuNumRequest extends JsonApiTask {

    /**
     * type and num are boxed from int constructor arguments, so they are never null.
     */
    private Integer type,num;
    private String skuId, targetId = "";
    private String packId = "";

    public ChangeSkuNumRequest(Context context, boolean bshowDialog, int type, int num, String skuId, String targetId, String pack) {
        super(context, bshowDialog);
        setRequestMethod(1);
        this.type = type;
        this.num = num;
        this.packId = pack;
        this.skuId = skuId;
        this.targetId = targetId;
    }

    @Override
    public String getApiPath() {
        return "app/cart/changeSkuNum";
    }

    @Override
    public Map<String, String> getQueryParams() {
        Map<String, String> params = super.getQueryParams();
        params.put("type", String.valueOf(type));
        // String.valueOf on a null skuId gives the text "null", whereas targetId and packId are
        // put as they are and may be null.
        params.put("skuId", String.valueOf(skuId));
        params.put("num", String.valueOf(num));
        params.put("targetId", targetId);//修改targetId代表的商品
        params.put("packId", packId);//打包商品的标识
        return params;
    }

    @Override
    public Object parseResponse(String result) {
        Object o = super.parseResponse(result);
        if (o == null)
            return null;

        CartResult cart = null;
        // Gson parses the full reply, not just its data object; a parse failure is swallowed
        // silently and null is returned.
        try {
            Gson gson = new Gson();
            cart = gson.fromJson(result, CartResult.class);
        } catch (Exception e) {
        }

        return cart;
    }

}
