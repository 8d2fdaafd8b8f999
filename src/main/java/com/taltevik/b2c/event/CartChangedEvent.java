package com.taltevik.b2c.event;

/**
 * 购物车数据已变化
 */
public class CartChangedEvent {
}
