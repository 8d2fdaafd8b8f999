/*
 * Wraps one string; the no-argument constructor leaves value null.
 */
package com.taltevik.b2c.event;

public class StringHolder {
    private String value;

    public StringHolder() {

    }

    public StringHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
