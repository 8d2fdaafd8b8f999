/*
 * Shows a short message in a custom toast layout on the main thread, replacing any toast still on
 * screen. Every public method ends in showToast, which posts the work to a main-looper handler
 * that it creates on first use. The posted task cancels the toast held in the shared static field,
 * then builds a new one from widget_toast with the given text. The convenience methods use the
 * application instance as context, and showTextOrNetworkError shows the network_error string when
 * the given text is empty.
 */
package com.taltevik.b2c.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.taltevik.b2c.R;
import com.taltevik.b2c.application.B2CApplication;
import com.taltevik.b2c.util.StringUtils;

public class Toaster {

    private static Handler mainHandler;
    private static Toast toast;

    @SuppressLint("InflateParams")
    public static void showToast(final Context context, final CharSequence text) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        // Posting lets callers use this from any thread, while the shared toast field is read and
        // replaced only on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cancelling the previous toast first keeps at most one toast from this class on
                // screen at a time.
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
                toast = new Toast(context);
                View layout = LayoutInflater.from(context).inflate(R.layout.widget_toast, null, false);
                TextView txtToast = (TextView) layout.findViewById(R.id.txtToast);
                txtToast.setText(text);
                toast.setView(layout);
                toast.show();
            }
        });

    }

    public static void showToastResId(int resId) {
        showToast(B2CApplication.getInstance(), B2CApplication.getInstance().getResources().getString(resId));
    }

    public static void showText(CharSequence text) {
        showToast(B2CApplication.getInstance(), text);
    }

    public static void showTextOrNetworkError(String text) {
        // Empty text, as judged by StringUtils, falls back to the generic network_error message.
        if(StringUtils.isNotEmpty(text)) {
            showText(text);
        } else {
            showToastResId(R.string.network_error);
        }
    }
}
