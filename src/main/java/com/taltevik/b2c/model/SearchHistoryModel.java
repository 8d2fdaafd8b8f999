package com.taltevik.b2c.model;

import java.io.Serializable;

/**
 * One search history entry: its preference key (the save time) and the searched text.
 */
public class SearchHistoryModel implements Serializable {

    private String key;
    private String content;

    public SearchHistoryModel(String key, String content) {
        this.key = key;
        this.content = content;
    }

    public String getKey() {
        return key;
    }

    public String getContent() {
        return content;
    }
}
