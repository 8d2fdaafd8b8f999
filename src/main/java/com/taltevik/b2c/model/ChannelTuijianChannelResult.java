package com.taltevik.b2c.model;

import java.io.Serializable;
import java.util.List;

/**
 * 推荐频道 (app/channel/tuijianChannel): the images of the recommend channel.
 */
public class ChannelTuijianChannelResult implements Serializable {

    private List<ImageLoop> loop;

    public List<ImageLoop> getLoop() {
        return loop;
    }
}
