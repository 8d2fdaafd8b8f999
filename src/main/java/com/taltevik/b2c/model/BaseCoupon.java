package com.taltevik.b2c.model;

import java.io.Serializable;

/**
 * Coupon face shared by product, order and own coupons: value, title, terms and usable time.
 * selected: the coupon the checkout uses, as the coupon list says; the app sets it as the user chooses.
 */
public class BaseCoupon implements Serializable {

    private String key;
    private String discount;
    private boolean hideRmbSymbol; // 是否隐藏人民币符号
    private String title;
    private String quotaTxt;
    private String limitInfoTxt;
    private String usableTime; // 使用期限
    private boolean canUse;
    private boolean selected;

    public String getKey() {
        return key;
    }

    public String getDiscount() {
        return discount;
    }

    public boolean isHideRmbSymbol() {
        return hideRmbSymbol;
    }

    public String getTitle() {
        return title;
    }

    public String getQuotaTxt() {
        return quotaTxt;
    }

    public String getLimitInfoTxt() {
        return limitInfoTxt;
    }

    public String getUsableTime() {
        return usableTime;
    }

    public boolean isCanUse() {
        return canUse;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
