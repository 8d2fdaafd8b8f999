package com.taltevik.b2c.event;

/**
 * 预售倒计时结束，刷新预售列表
 */
public class RefreshPresellEvent {
}
