// Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata.TCAgent): no reporting server
// here, every call only logs.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {
    private static final String TAG = "TCAgent";

    public static void init(Context context, String appId, String channel) {
        Log.i(TAG, "init channel=" + channel);
    }

    public static void onPageStart(Context context, String pageName) {
        Log.v(TAG, "page start " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        Log.v(TAG, "page end " + pageName);
    }

    public static void onError(Context context, Throwable throwable) {
        Log.w(TAG, "error", throwable);
    }
}
