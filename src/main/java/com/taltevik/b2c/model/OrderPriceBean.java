/*
 * Serializable holder for an order's price figures. All amounts are kept as strings exactly as
 * set, with plain getters and setters and no parsing or arithmetic.
 */
package com.taltevik.b2c.model;

import java.io.Serializable;

/**
 * 订单价格信息
 */
public  class OrderPriceBean implements Serializable{

    private String totalPrice;
    private String couponDiscount;
    /**
     * The accessors follow this spelling as getCachBack and setCachBack, so any lookup by name has
     * to use it too.
     */
    private String cachBack;
    private String totalFee;
    private String originalPrice;
    /**
     * A boxed Boolean, so it stays null until set, where a primitive would start as false.
     */
    private Boolean hasCouponDiscount;


    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getCouponDiscount() {
        return couponDiscount;
    }

    public void setCouponDiscount(String couponDiscount) {
        this.couponDiscount = couponDiscount;
    }

    public String getCachBack() {
        return cachBack;
    }

    public void setCachBack(String cachBack) {
        this.cachBack = cachBack;
    }


    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public Boolean getHasCouponDiscount() {
        return hasCouponDiscount;
    }

    public void setHasCouponDiscount(Boolean hasCouponDiscount) {
        this.hasCouponDiscount = hasCouponDiscount;
    }
}
