package com.taltevik.b2c.event;

/**
 * 订单已提交
 */
public class OrderSubmittedEvent {
}
