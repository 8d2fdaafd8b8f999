/*
 * Carries the server's upgrade status (0 none, 1 optional, 2 forced), posted by UpdateManager.
 */
package com.taltevik.b2c.update;

public class UpgradeEvent {

    private int status;

    UpgradeEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
