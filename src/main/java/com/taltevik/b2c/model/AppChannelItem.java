/*
 * Read-only product cell of a channel topic; both prices are kept as text as received.
 */
package com.taltevik.b2c.model;

import java.io.Serializable;

/**
 * 频道专题商品: image, title, sale and market price, and the URL a tap opens.
 */
public class AppChannelItem implements Serializable {

    private String img;
    private String title;
    /**
     * Separate flag from price; when absent it stays false, the default for a boolean field.
     */
    private boolean hasPrice;
    private String price;
    private String priceMarket;
    private String url;

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHasPrice() {
        return hasPrice;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceMarket() {
        return priceMarket;
    }

    public String getUrl() {
        return url;
    }
}
