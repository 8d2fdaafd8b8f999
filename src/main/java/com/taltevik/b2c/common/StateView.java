/*
 * Contract for showing a loading state or a network-error state, and for hiding both.
 */
package com.taltevik.b2c.common;

/**
 * 提供网络异常及网络请求时的状态
 */
public interface StateView {

    void showLoading();

    void hideAll();

    void showNetError();


}
