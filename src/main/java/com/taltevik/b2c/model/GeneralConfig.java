/*
 * Serializable holder for general app settings: the config check interval in milliseconds, a flag
 * that turns off image scaling, and a host string.
 */
package com.taltevik.b2c.model;

import java.io.Serializable;

public class GeneralConfig implements Serializable {
    private long configCheckIntervalMs;
    private boolean disableImageScale;
    private String currentMHost;

    public long getConfigCheckIntervalMs() {
        return configCheckIntervalMs;
    }

    /**
     * Stored as given, with no check for zero or negative intervals.
     */
    public void setConfigCheckIntervalMs(long checkInterval) {
        this.configCheckIntervalMs = checkInterval;
    }

    public boolean getDisableImageScale() {
        return disableImageScale;
    }

    public void setDisableImageScale(boolean disableImageScale) {
        this.disableImageScale = disableImageScale;
    }

    public String getCurrentMHost() {
        return currentMHost;
    }

    public void setCurrentMHost(String currentMHost) {
        this.currentMHost = currentMHost;
    }

}
