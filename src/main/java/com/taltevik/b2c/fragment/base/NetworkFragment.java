/*
 * Supplies the network-state frame layout and forwards the loading, hidden and error states to a
 * StateViewController built once the base view is inflated.
 */
package com.taltevik.b2c.fragment.base;

import android.view.View;

import com.taltevik.b2c.R;
import com.taltevik.b2c.common.StateView;
import com.taltevik.b2c.common.StateViewController;

public abstract class NetworkFragment extends BaseFragment implements StateView, StateViewController.RetryListener{
    StateView networkView;

    @Override
    public int getBaseLayoutId() {
        return R.layout.base_network_layout;
    }

    @Override
    public void onViewReady(View baseView) {
        // Must run before any state call, since showLoading, hideAll and showNetError all
        // dereference this field.
        networkView = new StateViewController(this, baseView);
    }

    @Override
    public void showLoading() {
        networkView.showLoading();
    }

    @Override
    public void hideAll() {
        networkView.hideAll();
    }

    @Override
    public void showNetError() {
        networkView.showNetError();
    }

}
