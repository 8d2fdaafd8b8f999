/*
 * Wraps one string fixed at construction.
 */
package com.taltevik.b2c.event;

public class TextHolder {

    private String text;

    public TextHolder(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
