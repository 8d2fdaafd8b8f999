package com.taltevik.b2c.model;

/**
 * 结算页的优惠券，券面、key 及是否可用、是否选中均来自 BaseCoupon
 */
public class OrderCouponItem extends BaseCoupon {
}
