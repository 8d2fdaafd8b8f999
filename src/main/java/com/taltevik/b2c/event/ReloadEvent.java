package com.taltevik.b2c.event;

/**
 * 重新加载网页
 */
public class ReloadEvent {
}
