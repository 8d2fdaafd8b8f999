/*
 * Read-only holder for one channel topic: name, banner image, category or link target and its
 * product list, with getters and no setters.
 */
package com.taltevik.b2c.model;

import java.io.Serializable;
import java.util.List;

/**
 * 频道专题: banner image, its target (cat1Id, cat2Id or link) and a row of products.
 */
public class AppChannelActivity implements Serializable {

    private String name;
    private String imgSrc;
    /**
     * Boxed Long so each category id can be null when absent.
     */
    private Long cat1Id;
    private Long cat2Id;
    private String link;
    private List<AppChannelItem> productList;

    public String getName() {
        return name;
    }

    public String getImgSrc() {
        return imgSrc;
    }

    public Long getCat1Id() {
        return cat1Id;
    }

    public Long getCat2Id() {
        return cat2Id;
    }

    public String getLink() {
        return link;
    }

    public List<AppChannelItem> getProductList() {
        return productList;
    }
}
