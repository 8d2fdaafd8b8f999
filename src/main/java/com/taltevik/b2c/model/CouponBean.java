/*
 * Model for the coupon data of an order: a DataBean with the price breakdown and the coupons
 * usable on it, plus errStrSet, pageInfo and a success flag. It has no parsing code of its own;
 * its field names match the keys of the sample payload in its doc comment, so renaming a field
 * breaks that match.
 */
package com.taltevik.b2c.model;

import java.io.Serializable;
import java.util.List;

public class CouponBean extends BaseResult {
    /**
     * data : {"orderPrice":{"jdPrice":180,"totalPrice":120,"orderPrice":100},
     * "canUseCouponList":[{"start":0,"couponId":216001,"end":4102211199000,
     * "discount":10,"couponState":2,"scopePrice":80.00,
     * "couponName":"订单满80减10优惠券","canUseCoupon":1},
     * {"start":1471427777000,"couponId":319001,"end":2471427789000,"discount":30,
     * "couponState":2,"scopePrice":100.00,"couponName":"订单金额满100元,减少30元","canUseCoupon":1}]}
     * errStrSet : null
     * pageInfo : null
     * success : true
     */

    private DataBean data;
    private Object errStrSet;
    private Object pageInfo;
    /**
     * isSuccess and setSuccess are overridden to read and write this field instead of the base
     * class's implementation.
     */
    private boolean success;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public Object getErrStrSet() {
        return errStrSet;
    }

    public void setErrStrSet(Object errStrSet) {
        this.errStrSet = errStrSet;
    }

    public Object getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(Object pageInfo) {
        this.pageInfo = pageInfo;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Static nested class, so it can be created without an outer CouponBean instance.
     */
    public static class DataBean implements Serializable {
        private OrderPriceBean orderPrice;
        private List<OrderCouponItem> canUseCouponList;

        public OrderPriceBean getOrderPrice() {
            return orderPrice;
        }

        public void setOrderPrice(OrderPriceBean orderPrice) {
            this.orderPrice = orderPrice;
        }

        public List<OrderCouponItem> getCanUseCouponList() {
            return canUseCouponList;
        }

        public void setCanUseCouponList(List<OrderCouponItem> canUseCouponList) {
            this.canUseCouponList = canUseCouponList;
        }

    }
}
