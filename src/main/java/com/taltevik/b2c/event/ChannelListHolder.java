/*
 * Wraps one ChannelListResult set at construction; the field is package-private, so classes in
 * this package can also read it directly.
 */
package com.taltevik.b2c.event;

import com.taltevik.b2c.model.ChannelListResult;

public class ChannelListHolder {
    ChannelListResult channelList;

    public ChannelListHolder(ChannelListResult channelList) {
        this.channelList = channelList;
    }

    public ChannelListResult getChannelList() {
        return channelList;
    }
}
