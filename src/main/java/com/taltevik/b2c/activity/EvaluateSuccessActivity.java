/*
 * Screen whose two buttons open either the order list or the main screen, and whose back key also
 * leads to the order list.
 */
package com.taltevik.b2c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.base.TopBarActivity;

public class EvaluateSuccessActivity extends TopBarActivity{
    public static void start(Context context) {
        // A null context is ignored, so the caller gets neither a screen nor an error.
        if (context != null) {
            Intent intent = new Intent(context, EvaluateSuccessActivity.class);
            context.startActivity(intent);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_success);
        ButterKnife.bind(this);
        setTitle(R.string.evaluate_success_page_title);
    }
    /**
     * Each listed id routes to its own start call, and an id without a case falls through the
     * switch and does nothing.
     */
    @OnClick({R.id.back_to_order, R.id.back_to_home})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_to_order:
                MyOrderActivity.start(this, 0);
                break;
            case R.id.back_to_home:
                MainActivity.start(this);
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity first, and then the order list is started
        // with 0, so back lands on a fresh order list instead of only closing this screen.
        super.onBackPressed();
        MyOrderActivity.start(this, 0);
    }
}
