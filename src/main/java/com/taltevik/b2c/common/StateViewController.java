/*
 * Implements StateView with two ViewStubs found in a parent layout. ViewUtil.showStubView inflates
 * each stub on first use and reuses the inflated view afterwards. Showing one state hides the
 * other, and the error view's refresh button calls the RetryListener.
 */
package com.taltevik.b2c.common;

import android.view.View;
import android.view.ViewStub;

import com.taltevik.b2c.R;
import com.taltevik.b2c.util.ViewUtil;

/**
 * 该实现依赖于ViewStub，布局中会生成stub对应view的id
 */
public class StateViewController implements StateView {

    /**
     * 网络异常控件
     */
    private ViewStub netErrorStub;
    /**
     * 网络异常view
     */
    private View netErrorView;
    /**
     * 加载中空间
     */
    private ViewStub loadingStub;
    /**
     * 加载中view
     */
    private View loadingView;
    private RetryListener retryListener;

    public interface RetryListener {
        void onRetry();
    }

    public StateViewController(RetryListener retryListener, View parentView) {
        this.retryListener = retryListener;
        // The parent must contain stubAreaNetError and stubAreaLoading, or the stub fields stay
        // null.
        bindStubs(parentView);
    }

    public void bindStubs(View parent) {
        netErrorStub = (ViewStub) parent.findViewById(R.id.stubAreaNetError);
        loadingStub = (ViewStub) parent.findViewById(R.id.stubAreaLoading);
    }

    @Override
    public void showLoading() {
        // The returned view is kept so that later calls reuse it instead of inflating again.
        loadingView = ViewUtil.showStubView(loadingStub, loadingView, null);
        ViewUtil.hide(netErrorStub);
    }

    @Override
    public void hideAll() {
        ViewUtil.hide(netErrorView);
        ViewUtil.hide(loadingView);
    }


    @Override
    public void showNetError() {
        netErrorView = ViewUtil.showStubView(netErrorStub, netErrorView, null);
        // The click listener is set again on every call; with a null retryListener a tap does
        // nothing.
        netErrorView.findViewById(R.id.tvNetErrorRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });
        ViewUtil.hide(loadingView);
    }
}
