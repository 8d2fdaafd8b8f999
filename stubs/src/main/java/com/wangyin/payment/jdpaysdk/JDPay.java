// Stand-in for the JD Pay SDK (com.wangyin.payment.jdpaysdk.JDPay): billing stand-in. There is no
// payment service here, so openPay always answers unpaid: JDPayActivity returns result code
// RESULT_CODE with extra "jdpay_Result" = {"payStatus":"JDP_PAY_CANCEL"} to the calling activity.
// Only a test's own call to setNextResultForTest can make the next answer another status.
package com.wangyin.payment.jdpaysdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.wangyin.payment.jdpaysdk.open.model.JDPOpenPayParam;

public class JDPay {
    private static final String TAG = "JDPay";

    public static final int REQUEST_CODE = 1024;
    public static final int RESULT_CODE = 1024;
    public static final String EXTRA_RESULT = "jdpay_Result";
    public static final String PAY_CANCEL = "JDP_PAY_CANCEL";

    private static String nextPayStatus;

    public static void openPay(Activity activity, JDPOpenPayParam param) {
        Log.i(TAG, "openPay orderId=" + param.orderId + ": no payment service, answering unpaid");
        activity.startActivityForResult(new Intent(activity, JDPayActivity.class), REQUEST_CODE);
    }

    /**
     * For tests only: the next answer carries this payStatus instead of JDP_PAY_CANCEL.
     */
    public static synchronized void setNextResultForTest(String payStatus) {
        nextPayStatus = payStatus;
    }

    /**
     * The status of this answer; a test's status is used once.
     */
    static synchronized String takePayStatus() {
        String status = nextPayStatus != null ? nextPayStatus : PAY_CANCEL;
        nextPayStatus = null;
        return status;
    }
}
