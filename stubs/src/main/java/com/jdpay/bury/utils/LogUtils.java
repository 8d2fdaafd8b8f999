// Stand-in for the JD Pay SDK log helper com.jdpay.bury.utils.LogUtils: logs.
package com.jdpay.bury.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "JDPay";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
