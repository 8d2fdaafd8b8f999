/*
 * Wraps one int fixed at construction; the constructor's flag argument is stored as value.
 */
package com.taltevik.b2c.event;

public class IntHolder {

    private int value;

    public IntHolder(int flag) {
        this.value = flag;
    }

    public int getValue() {
        return value;
    }
}
