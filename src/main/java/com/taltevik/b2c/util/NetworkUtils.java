/*
 * Queries ConnectivityManager for connection state and shows a toast when data would go over a
 * non-wifi network. isNetworkConnected scans every known network for any connected one, while
 * isWifiConnected looks only at the active network's type. showMobileNetworkToast combines both
 * checks.
 */
package com.taltevik.b2c.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.taltevik.b2c.R;
import com.taltevik.b2c.view.Toaster;

/**
 *
 * 描述：网络相关操作工具类
 *
 */

public class NetworkUtils {

    /**
     * 判断网络是否连接
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as offline.
        if (connectivityManager == null) {
            return false;
        }
        else {
            NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
            if (networkInfos == null || networkInfos.length == 0) {
                return false;
            }

            // Any connected network counts, whatever its type, so the first connected entry ends
            // the scan.
            for (NetworkInfo networkInfo : networkInfos) {
                if (networkInfo.isConnected()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 判断当前活动网络是否为wifi
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return false;
            }

            // Mobile, ethernet and other types all give false; only an active wifi network gives
            // true.
            return networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
    }

    public static void showMobileNetworkToast(Context context) {
        // The toast shows only when some network is connected but the active one is not wifi. With
        // no connection at all, nothing is shown.
        if (isNetworkConnected(context) && !isWifiConnected(context)) {
            Toaster.showToastResId(R.string.mine_toast_update_network_mobile);
        }
    }

}
