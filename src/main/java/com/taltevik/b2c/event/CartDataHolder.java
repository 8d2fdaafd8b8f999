/*
 * Carries one cart data object, set once at construction and read back through getData.
 */
package com.taltevik.b2c.event;

import com.taltevik.b2c.model.CartResult;

/**
 * 购物车主数据
 */
public class CartDataHolder {
    private CartResult.DataBean data;

    public CartDataHolder(CartResult.DataBean data) {
        this.data = data;
    }

    public CartResult.DataBean getData() {
        return data;
    }
}
