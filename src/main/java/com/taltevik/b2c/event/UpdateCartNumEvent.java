package com.taltevik.b2c.event;

/**
 * 刷新购物车数量
 */
public class UpdateCartNumEvent {
}
