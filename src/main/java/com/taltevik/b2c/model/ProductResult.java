/*
 * Holds one product from a search or category list for reading only. Every field has a getter and
 * none has a setter, so values stay null or false until something outside this class fills them.
 * Price and create date are kept as unparsed strings. The stock flag is read through hasStock(),
 * while the price flag is read through getHasPrice().
 */
package com.taltevik.b2c.model;

import java.io.Serializable;
import java.util.List;

/**
 * One product of a search or category product list (itemList of app/search/item).
 */
public class ProductResult implements Serializable {

    private String itemId;
    private String itemName;
    private String subTitle;
    private String itemImgSrc;
    private boolean hasPrice;
    private String price;
    private boolean hasStock;
    private String createDate;
    private String tag;
    /**
     * May be null; getPromotionTags returns this list object itself, so changes made through it
     * show up here.
     */
    private List<String> promotionTags;

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getItemImgSrc() {
        return itemImgSrc;
    }

    public boolean getHasPrice() {
        return hasPrice;
    }

    public String getPrice() {
        return price;
    }

    public boolean hasStock() {
        return hasStock;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getTag() {
        return tag;
    }

    public List<String> getPromotionTags() {
        return promotionTags;
    }
}
