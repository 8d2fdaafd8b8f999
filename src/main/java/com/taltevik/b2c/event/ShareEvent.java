/*
 * Immutable event with the title, text, link and image URL for the share dialog; the constructor
 * sets all four, so a field is null only if null was passed.
 */
package com.taltevik.b2c.event;

/**
 * 网页请求弹出分享框
 */
public class ShareEvent {
    private String title;
    private String content;
    private String url;
    private String imageUrl;

    public ShareEvent(String title, String content, String url, String imageUrl) {
        this.title = title;
        this.content = content;
        this.url = url;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
