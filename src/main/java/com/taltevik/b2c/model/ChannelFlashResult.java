package com.taltevik.b2c.model;

import java.io.Serializable;

/**
 * 启动页图片 (app/channel/flash): the splash image and the URL a tap on it opens.
 */
public class ChannelFlashResult implements Serializable {

    private String pic;
    private String url;

    public String getPic() {
        return pic;
    }

    public String getUrl() {
        return url;
    }
}
