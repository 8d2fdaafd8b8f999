// Stand-in for the JD Pay SDK's payment screen: it shows nothing and at once returns the answer
// (unpaid unless a test set another one, see JDPay) to the activity that called JDPay.openPay.
package com.wangyin.payment.jdpaysdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class JDPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject result = new JSONObject();
        try {
            result.put("payStatus", JDPay.takePayStatus(getIntent().getStringExtra("orderId")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        setResult(JDPay.RESULT_CODE, new Intent().putExtra(JDPay.EXTRA_RESULT, result.toString()));
        finish();
    }
}
