package com.taltevik.b2c.event;

/**
 * 收藏已变化，刷新收藏列表
 */
public class FavoriteChangedHolder {
}
