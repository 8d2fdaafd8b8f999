/*
 * Wraps one ChannelFlashResult set at construction; the field is package-private, so classes in
 * this package can also read it directly.
 */
package com.taltevik.b2c.event;

import com.taltevik.b2c.model.ChannelFlashResult;

public class ChannelFlashHolder {
    ChannelFlashResult flashResult;

    public ChannelFlashHolder(ChannelFlashResult flashResult) {
        this.flashResult = flashResult;
    }

    public ChannelFlashResult getFlashResult() {
        return flashResult;
    }

}
