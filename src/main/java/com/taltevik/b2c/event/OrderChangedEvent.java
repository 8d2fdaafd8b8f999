package com.taltevik.b2c.event;

/**
 * 结算信息已变化（如优惠券），重新请求结算页
 */
public class OrderChangedEvent {
}
