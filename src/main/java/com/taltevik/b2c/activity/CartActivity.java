/*
 * Opens the shopping cart as a single CartFragment hosted by SingleFragmentActivity, with the
 * title bar hidden and the cart title set. start records whether the screen was opened from
 * product details as a boolean extra, which no code in this file reads.
 */
package com.taltevik.b2c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.taltevik.b2c.R;
import com.taltevik.b2c.fragment.CartFragment;

public class CartActivity extends SingleFragmentActivity {

    public static String EXTRA_IS_FROM_PRODUCT_DETAILS = "isFromProductDetails";

    public static void start(Context context, boolean isFromProductDetails) {
        Intent intent = new Intent(context, CartActivity.class);
        intent.putExtra(EXTRA_IS_FROM_PRODUCT_DETAILS, isFromProductDetails);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideTitleBar();
        setupTitle();
    }

    private void setupTitle() {
        setTitle(R.string.cart_title);
    }

    @Override
    protected Fragment createFragment() {
        // Supplies a fresh CartFragment for the host to show.
        return CartFragment.newInstance();
    }
}
