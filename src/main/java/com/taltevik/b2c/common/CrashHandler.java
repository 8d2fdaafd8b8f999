/*
 * Installs itself as the process-wide default uncaught-exception handler. It reports each crash to
 * analytics, then hands the crash to whichever handler was in place before init. If there was
 * none, it kills the process.
 */
package com.taltevik.b2c.common;

import android.content.Context;
import android.os.Environment;

import com.taltevik.b2c.analytics.AnalyticsUtil;
import com.taltevik.b2c.util.Logger;

import java.io.File;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = CrashHandler.class.getSimpleName();
    private static final String CRASH_DIR = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "crash";

    private static CrashHandler INSTANCE = new CrashHandler();
    private Context appContext;
    private static Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {

    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The previous handler must be read before this one is installed; in the other order, this
        // object would be stored as its own fallback.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        appContext = context.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // A failing report is only logged, so the crash still reaches the previous handler.
        try {
            AnalyticsUtil.sendException(appContext, e);
        } catch (Exception ex) {
            Logger.logWarn(TAG, ex.getMessage(), ex);
        }

        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        } else {
            // Without a previous handler, the process is ended directly rather than left running
            // after an uncaught exception.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

}
