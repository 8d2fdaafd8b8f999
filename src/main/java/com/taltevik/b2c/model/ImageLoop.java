package com.taltevik.b2c.model;

import java.io.Serializable;

/**
 * One channel image: its picture and the URL it routes to.
 */
public class ImageLoop implements Serializable {

    private String pic;
    private String url;

    public String getPic() {
        return pic;
    }

    public String getUrl() {
        return url;
    }
}
