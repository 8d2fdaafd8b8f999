/*
 * Exposes a private list of product-detail coupon beans through getCoupons; nothing in this class
 * assigns it.
 */
package com.taltevik.b2c.event;

import com.taltevik.b2c.model.ProductItemDetailUpResult;

import java.util.List;

public class CouponListHolder {
    /**
     * 优惠券
     */
    private List<ProductItemDetailUpResult.DetailUpResult.CouponListBean> coupons;

    public List<ProductItemDetailUpResult.DetailUpResult.CouponListBean> getCoupons() {
        return coupons;
    }
}
