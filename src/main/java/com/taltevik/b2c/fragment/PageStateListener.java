/*
 * Callback pair a page implements to react when it becomes visible or hidden.
 */
package com.taltevik.b2c.fragment;

/**
 * 页面可见/隐藏状态回调.
 */
public interface PageStateListener {
    void onVisible();

    void onHidden();
}
