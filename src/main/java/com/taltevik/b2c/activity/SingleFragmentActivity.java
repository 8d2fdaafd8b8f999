/*
 * Base class for screens that host one fragment in flt_container. onCreate sets the shared layout
 * and adds the fragment returned by createFragment(), which each subclass supplies.
 */
package com.taltevik.b2c.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.base.TopBarActivity;

//只包含一个fragment，且fragment需要单独初始化的activity基类
public abstract class SingleFragmentActivity extends TopBarActivity {
    protected FragmentManager fragmentManager;
    protected Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        fragmentManager = getSupportFragmentManager();
        currentFragment = fragmentManager.findFragmentById(R.id.flt_container);
        // After recreation the fragment manager has already restored the old fragment into the
        // container, so createFragment() runs only when the container is empty and no second copy
        // is stacked on top.
        if(currentFragment == null) {
            currentFragment = createFragment();
            fragmentManager.beginTransaction().add(R.id.flt_container,currentFragment).commit();
        }
    }

    /**
     * Called from onCreate, so a subclass must have whatever the fragment needs ready before
     * super.onCreate.
     */
    protected abstract Fragment createFragment();
}
