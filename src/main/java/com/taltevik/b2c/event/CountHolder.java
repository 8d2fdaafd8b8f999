/*
 * Exposes one private int through a getter; no constructor or setter here assigns it.
 */
package com.taltevik.b2c.event;

public class CountHolder {
    private int count;

    public int getCount() {
        return count;
    }
}
