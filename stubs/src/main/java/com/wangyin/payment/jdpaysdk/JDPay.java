// Stand-in for the JD Pay SDK (com.wangyin.payment.jdpaysdk.JDPay): billing stand-in. There is no
// payment service here, so openPay always answers unpaid: JDPayActivity returns result code
// RESULT_CODE with extra "jdpay_Result" = {"payStatus":"JDP_PAY_CANCEL"} to the calling activity.
// Only a test's own call to setNextResultForTest can make the next answer another status; a paid answer also
// gives the payment service's notice to the merchant, to the listener a test set (setPaidListenerForTest).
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
    public static final String PAY_SUCCESS = "JDP_PAY_SUCCESS";

    /** The payment service's notice to the merchant that an order is paid. */
    public interface PaidListener {
        void onPaid(String orderId);
    }

    private static String nextPayStatus;
    private static PaidListener paidListener;

    public static void openPay(Activity activity, JDPOpenPayParam param) {
        Log.i(TAG, "openPay orderId=" + param.orderId + ": no payment service, answering unpaid");
        activity.startActivityForResult(new Intent(activity, JDPayActivity.class).putExtra("orderId", param.orderId),
                REQUEST_CODE);
    }

    /**
     * For tests only: the next answer carries this payStatus instead of JDP_PAY_CANCEL.
     */
    public static synchronized void setNextResultForTest(String payStatus) {
        nextPayStatus = payStatus;
    }

    /**
     * For tests only: who is told of the orders paid (the shop stand-in).
     */
    public static synchronized void setPaidListenerForTest(PaidListener listener) {
        paidListener = listener;
    }

    /**
     * The status of this answer for the order; a test's status is used once. A paid order is told to the listener.
     */
    static synchronized String takePayStatus(String orderId) {
        String status = nextPayStatus != null ? nextPayStatus : PAY_CANCEL;
        nextPayStatus = null;
        if (PAY_SUCCESS.equals(status) && paidListener != null) {
            paidListener.onPaid(orderId);
        }
        return status;
    }
}
