/*
 * Colors an activity's status bar through the imported status bar library, keeping a stored color
 * resource id and a one-time initialization flag in static state. Each apply method skips devices
 * below KitKat, builds and passes the default config the first time, then calls the library for
 * the activity. Afterwards, when the library's reported value is 4 and the applied color is light,
 * the stored color becomes the dark resource. The config and activity calls then run again with
 * that dark color.
 */
package com.taltevik.b2c.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import com.taltevik.b2c.R;

import spa.lyh.cn.statusbarlightmode.a_2;
import spa.lyh.cn.statusbarlightmode.b_2;

public class StatusBarUtils {
    private static final String TAG = StatusBarUtils.class.getSimpleName();
    /**
     * Set by whichever apply method runs first, so the default config is passed only once per
     * process. Calls below KitKat return before touching it.
     */
    private static boolean initialized = false;
    /**
     * Holds a color resource id, not a color value. It changes only to the dark resource inside
     * adjustForLightBackground, and every later default apply then uses that dark color.
     */
    private static int statusBarColor = R.color.status_bar_background_color;

    private static void applyStatusBarTint(Context context) {
        b_2
                .a()
                .a(createDefaultConfig(context));
    }

    private static int getStatusBarColor() {
        return statusBarColor;
    }

    private static void setStatusBarColor(int statusBarColor) {
        StatusBarUtils.statusBarColor = statusBarColor;
    }

    public static void applyStatusBar(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            Logger.logVerbose(TAG, "status bar color can not be set for pre kitkat");
            return;
        }

        if (!initialized) {
            applyStatusBarTint(activity);
            initialized = true;
        }

        b_2
                .a()
                .a(activity);
        adjustForLightBackground(activity);
    }

    // Switches to the dark background color when the library reports mode 4 and the current color is light
    private static void adjustForLightBackground(Activity activity) {
        adjustForLightBackground(activity, getStatusBarColor());
    }

    private static void adjustForLightBackground(Activity activity, int appliedColorResId) {
        if (b_2
                .a()
                .c() != 4) {
            return;
        }
        // The resource id is resolved to a color through the activity before the lightness test. A
        // dark color leaves everything as it was.
        if (!isLightColor(ContextCompat.getColor(activity, appliedColorResId))) {
            return;
        }

        // The stored color is switched before the config is rebuilt, because applyStatusBarTint
        // reads it through createDefaultConfig.
        setStatusBarColor(R.color.status_bar_background_color_dark);
        b_2
                .a()
                .b();
        applyStatusBarTint(activity);
        b_2
                .a()
                .a(activity);
    }

    public static void applyStatusBarColor(Activity activity, int statusBarColorResId) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            Logger.logVerbose(TAG, "status bar color can not be set for pre kitkat");
            return;
        }

        if (!initialized) {
            applyStatusBarTint(activity);
            initialized = true;
        }

        // The explicit color goes into its own config and does not replace the stored default
        // color.
        b_2
                .a()
                .b(buildConfig(activity, statusBarColorResId));
        b_2
                .a()
                .a(activity);
        adjustForLightBackground(activity, statusBarColorResId);
    }

    public static void applyDefaultStatusBar(Activity activity) {
        applyStatusBarColor(activity, getStatusBarColor());
    }

    private static a_2 createDefaultConfig(Context context) {
        return buildConfig(context, getStatusBarColor());
    }

    /**
     * Default and explicit configs both come from this one builder and differ only in the color
     * resource id.
     */
    private static a_2 buildConfig(Context context, int statusBarColor) {
        return new a_2
                .a(context)
                .a(a_2.a)
                .b(statusBarColor)
                .a();
    }

    private static boolean isLightColor(int color) {
        // Alpha is dropped; only the three RGB channels are passed to the library's lightness
        // test.
        final int[] rgb = {Color.red(color), Color.green(color), Color.blue(color)};
        return spa.lyh.cn.statusbarlightmode.a.a.a(rgb);
    }

    public interface StatusBarCallback {
        void onStatusBarChanged();
    }

}
