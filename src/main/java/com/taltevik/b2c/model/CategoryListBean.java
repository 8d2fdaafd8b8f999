package com.taltevik.b2c.model;

import java.io.Serializable;

/**
 * One category of a category list: first level (name only) or sub-category (with image).
 */
public class CategoryListBean implements Serializable {

    private String id;
    private String name;
    private String imgSrc;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgSrc() {
        return imgSrc;
    }
}
