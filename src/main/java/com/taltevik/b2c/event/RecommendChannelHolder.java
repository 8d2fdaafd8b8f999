/*
 * Wraps one recommended-channel result set at construction and read through getRecommendChannel;
 * with no setter, the reference cannot change after construction.
 */
package com.taltevik.b2c.event;

import com.taltevik.b2c.model.ChannelTuijianChannelResult;

public class RecommendChannelHolder {
    private ChannelTuijianChannelResult recommendChannel;

    public RecommendChannelHolder(ChannelTuijianChannelResult recommendChannel) {
        this.recommendChannel = recommendChannel;
    }

    public ChannelTuijianChannelResult getRecommendChannel() {
        return recommendChannel;
    }
}
