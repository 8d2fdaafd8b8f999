package com.taltevik.b2c.model;

import java.io.Serializable;

/**
 * The product page's action button as the classify dialog shows it. action: 1 seckill, 2 add to
 * cart, 3 presell, 4 panic buy.
 */
public class ProductDetailActionButtonState implements Serializable {

    private boolean clickable;
    private int action;
    private String buttonText;
    private int backgroundColor;

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
