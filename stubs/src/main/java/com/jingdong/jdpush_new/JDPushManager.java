// Stand-in for the JD push SDK (com.jingdong.jdpush_new.JDPushManager): there is no push server
// here, so registering only logs; messages reach the app through PushMessageReceiver's broadcast.
package com.jingdong.jdpush_new;

import android.content.Context;
import android.util.Log;

public class JDPushManager {
    private static final String TAG = "JDPush";

    public static void registerPush(Context context) {
        Log.i(TAG, "registerPush: no push server in this build");
    }

    public static void unRegisterPush(Context context) {
        Log.i(TAG, "unRegisterPush");
    }
}
