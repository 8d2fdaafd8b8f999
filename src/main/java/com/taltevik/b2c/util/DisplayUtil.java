/*
 * Keeps screen dimensions and the distribution channel in static fields that init fills from a
 * Context. The width, height and size getters call init with the application instance if a
 * dimension is still zero. dpToPx, setHeightByRatio and setWidthByRatio read the stored context or
 * width directly, so init must have run before them. init also creates the cookie sync manager on
 * older platform versions.
 */
package com.taltevik.b2c.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.CookieSyncManager;

import com.taltevik.b2c.R;
import com.taltevik.b2c.application.B2CApplication;

public class DisplayUtil {

    private static final String TAG = DisplayUtil.class.getSimpleName();
    /**
     * Channel value used until init replaces it.
     */
    private static String channel = "blackshark";
    private static Context appContext;
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static String screenSize;

    public static void init(Context context) {
        appContext = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;


        // Below API 21 CookieSyncManager has to be created before use. Later versions don't need
        // it.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(context);
        }
        channel = com.meituan.android.walle.f.a(context, "blackshark");
    }

    public static int getScreenWidth() {
        if (screenWidth == 0) {
            DisplayUtil.init(B2CApplication.getInstance());
        }
        return screenWidth;
    }

    static int getScreenHeight() {
        if (screenHeight == 0) {
            DisplayUtil.init(B2CApplication.getInstance());
        }
        return screenHeight;
    }

    public static String getScreenSize() {
        if (screenHeight == 0 || screenWidth == 0) {
            DisplayUtil.init(B2CApplication.getInstance());
        }
        if (screenSize == null) {
            // Height comes first, so a screen 1080 wide and 1920 high gives "1920x1080". The
            // string is built once and does not follow later dimension changes.
            screenSize = StringUtils.format("%dx%d", screenHeight, screenWidth);
        }
        return screenSize;
    }


    public static int dpToPx(float dp) {
        // Uses the context stored by init. For example, 2dp at density 3 is 6, plus 0.5 gives 6.5,
        // truncated to 6.
        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        return (int) (dp * metrics.density + 0.5f);
    }

    @SuppressWarnings("deprecation")
    public static int getColor(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= 23) {
            context.getResources().getColor(R.color.search_fragment_bg_color, null);
        }
        return context.getResources().getColor(resId);
    }

    /**
     * The height is screenWidth * h / w in integer math, with the multiply done first. A width of
     * 1080 at 16:9 gives 9720 / 16 = 607. A w of 0 throws ArithmeticException.
     */
    public static void setHeightByRatio(View view, int w, int h) {
        if (view == null || view.getLayoutParams() == null) {
            return;
        }
        //noinspection SuspiciousNameCombination
        view.getLayoutParams().height = screenWidth * h / w;
        // Setting the layout params again requests a layout, so the new size takes effect.
        view.setLayoutParams(view.getLayoutParams());
    }

    /**
     * The width is screenWidth times ratio, truncated, so 1080 * 0.3 gives 324.
     */
    public static void setWidthByRatio(View view, double ratio) {
        if (view == null || view.getLayoutParams() == null) {
            return;
        }
        //noinspection SuspiciousNameCombination
        view.getLayoutParams().width = (int)(screenWidth * ratio);
        view.setLayoutParams(view.getLayoutParams());
    }

    public static boolean isPad() {
        return false;
    }

    public static String getChannel() {
        return channel;
    }

}
