/*
 * Hands out one lazily created Handler bound to the main Looper, which code on any thread can use
 * to post work to the UI thread.
 */
package com.taltevik.b2c.util;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {
    private static Handler mainHandler = null;

    public static Handler getMainHandler() {
        // Created on the first call and reused afterwards.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
