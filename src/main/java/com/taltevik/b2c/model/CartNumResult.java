/*
 * Reads the cart item count from the data key, defaulting to 0.
 */
package com.taltevik.b2c.model;

import org.json.JSONObject;

public class CartNumResult extends BaseResult {
    /**
     * 购物车数量
     */
    public int num;

    public CartNumResult(JSONObject d) {
        this.num = d.optInt("data",0);
    }
}
