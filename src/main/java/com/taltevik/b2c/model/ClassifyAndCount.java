/*
 * Immutable value passed to the classify dialog: every field is set once in the constructor and
 * has only a getter.
 */
package com.taltevik.b2c.model;

import java.io.Serializable;

/**
 * What the classify dialog shows: the item, its sku id, the chosen spec text, the action button
 * and the quantity.
 */
public class ClassifyAndCount implements Serializable {

    /**
     * Uses the item info bean nested in ProductItemDetailUpResult.DetailUpResult, so changes to
     * that type reach this class.
     */
    private ProductItemDetailUpResult.DetailUpResult.ItemInfoBean itemInfo;
    private String skuId;
    /**
     * Spec text as the caller gave it; null if null was passed.
     */
    private String message;
    private ProductDetailActionButtonState productDetailActionButtonState;
    /**
     * Plain int quantity; the constructor accepts any value, including 0 or negatives, without
     * checking.
     */
    private int count;

    public ClassifyAndCount(ProductItemDetailUpResult.DetailUpResult.ItemInfoBean itemInfo, String skuId, String message,
                            ProductDetailActionButtonState productDetailActionButtonState, int count) {
        this.itemInfo = itemInfo;
        this.skuId = skuId;
        this.message = message;
        this.productDetailActionButtonState = productDetailActionButtonState;
        this.count = count;
    }

    public ProductItemDetailUpResult.DetailUpResult.ItemInfoBean getItemInfo() {
        return itemInfo;
    }

    public String getSkuId() {
        return skuId;
    }

    public String getMessage() {
        return message;
    }

    public ProductDetailActionButtonState getProductDetailActionButtonState() {
        return productDetailActionButtonState;
    }

    public int getCount() {
        return count;
    }
}
