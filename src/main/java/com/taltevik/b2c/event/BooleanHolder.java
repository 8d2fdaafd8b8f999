/*
 * Wraps one boolean fixed at construction; the class has no accessor.
 */
package com.taltevik.b2c.event;

public class BooleanHolder {
    private boolean flag;

    public BooleanHolder(boolean b) {
        this.flag = b;
    }
}
