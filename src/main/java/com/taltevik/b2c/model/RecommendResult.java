/*
 * Read-only holder for one recommended product, with getters and no setters. The id is a long
 * here, whereas ProductResult keeps its id as a string, and the price is kept as an unparsed
 * string.
 */
package com.taltevik.b2c.model;

import java.io.Serializable;

/**
 * One recommended product (recommendItemList, new release and channel item lists).
 */
public class RecommendResult implements Serializable {

    private long itemId;
    private String itemName;
    private String subTitle;
    private String itemImgSrc;
    private String price;

    public long getItemId() {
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

    public String getPrice() {
        return price;
    }
}
