/*
 * Puts each page into base_network_layout under TopBarActivity's title bar and forwards the
 * StateView calls to a StateViewController built over the content container. Subclasses supply
 * onRetry.
 */
package com.taltevik.b2c.activity.base;

import android.view.ViewGroup;

import com.taltevik.b2c.R;
import com.taltevik.b2c.common.StateView;
import com.taltevik.b2c.common.StateViewController;

public abstract class NetworkActivity extends TopBarActivity implements StateView, StateViewController.RetryListener{
    StateView networkDelegate;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.base_network_layout);

        ViewGroup container = (ViewGroup) findViewById(R.id.content);
        // Index 0 places the page before any view already in the container, so those views are
        // drawn over it.
        container.addView(getLayoutInflater().inflate(layoutResID,null),0);
        initStateView();
    }

    private void initStateView() {
        networkDelegate = new StateViewController(this, findViewById(R.id.content));
    }

    @Override
    public void showLoading() {
        networkDelegate.showLoading();
    }

    @Override
    public void hideAll() {
        networkDelegate.hideAll();
    }

    @Override
    public void showNetError() {
        networkDelegate.showNetError();
    }

}
