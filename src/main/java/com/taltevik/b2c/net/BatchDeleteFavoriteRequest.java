/*
 * Sends a caller-built string of favorite ids as the raw request body of the batchDeleteFavorite
 * endpoint and hands the reply to the base parser unchanged.
 */
package com.taltevik.b2c.net;

import android.content.Context;

import com.taltevik.b2c.net.base.JsonApiTask;

/**
 * 批量删除商品收藏
 */
public class BatchDeleteFavoriteRequest extends JsonApiTask {
    private String favoriteIds;

    public BatchDeleteFavoriteRequest(Context context,String favoriteIds, boolean bshowDialog) {
        super(context, bshowDialog);
        this.favoriteIds = favoriteIds;
    }

    @Override
    public String getApiPath() {
        return "app/profile/batchDeleteFavorite";
    }

    @Override
    public String getRequestBody() {
        return favoriteIds;
    }
    @Override
    public Object parseResponse(String result) {
        return super.parseResponse(result);
    }

}
