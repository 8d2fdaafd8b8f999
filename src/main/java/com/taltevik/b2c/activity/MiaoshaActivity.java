/*
 * Flash-sale screen: a single-fragment host titled from home_rush whose fragment is built from the
 * item_id and groupId extras.
 */
package com.taltevik.b2c.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.taltevik.b2c.R;
import com.taltevik.b2c.fragment.MiaoshaFullFragment;

public class MiaoshaActivity extends SingleFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.home_rush);
    }

    /**
     * 创建Fragment
     */
    @Override
    protected Fragment createFragment() {
        // Both extras go unchanged to MiaoshaFullFragment.newInstance.
        String itemId = getExtraSafely("item_id");
        String groupId = getExtraSafely("groupId");
        return MiaoshaFullFragment.newInstance(itemId, groupId);
    }
}
