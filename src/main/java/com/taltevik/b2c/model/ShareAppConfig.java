package com.taltevik.b2c.model;

import java.io.Serializable;

/**
 * 分享APP配置 (app/config/shareApp): link, title, text and image of the app share.
 */
public class ShareAppConfig implements Serializable {

    private String url;
    private String title;
    private String content;
    private String imageUrl;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
