/*
 * Holds device and Context helpers: unit conversion, package queries for version, install state
 * and intent resolution, dialing, a cached device identifier, and syncing a view's visibility with
 * its siblings. It also covers numeric and phone string checks, the trusted-host test used by
 * AppUtil, saving the product area preference and reading the guide image ids. The device id is
 * the only state it keeps.
 */
package com.taltevik.b2c.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.taltevik.b2c.R;
import com.taltevik.b2c.common.GeneralConfigManager;
import com.taltevik.b2c.common.PreferenceHelper;
import com.taltevik.b2c.constant.AppConstants;
import com.taltevik.b2c.model.Address;

import java.util.List;

public class DeviceUtil {

    private static final String TAG = DeviceUtil.class.getSimpleName();

    public static int dpToPx(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values. For
        // example, 3dp at density 1.5 is 4.5, plus 0.5 gives 5.0, so the result is 5.
        return (int) (dp * metrics.density + 0.5f);
    }

    public static boolean isWithinTime(long currentTime, long timeoutInMillis) {
        // True while less than timeoutInMillis has passed since the given timestamp. currentTime
        // is the start time being measured from.
        return System.currentTimeMillis() - currentTime < timeoutInMillis;
    }

    public static void dial(Context context, String phone) {
      // A null or empty number does nothing. If startActivity throws, for example because nothing
      // handles the dial intent, a toast is shown instead.
      if(!TextUtils.isEmpty(phone)){
          Intent intent = new Intent();
          intent.setAction(Intent.ACTION_DIAL);
          intent.setData(Uri.parse("tel:" + phone));
          try {
              context.startActivity(intent);
          } catch (Exception e) {
              e.printStackTrace();
              Toast.makeText(context, R.string.mine_toast_dial_fail, Toast.LENGTH_LONG).show();
          }
      }
    }

    public static boolean isEmptyOrNull(String text) {
        // Also treats the literal text "null" as empty, which is what a stringified null produces.
        return TextUtils.isEmpty(text) || "null".equals(text);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static String getVersionName(Context context) {
        // Null when context is null or the package lookup fails.
        String appVersion = null;
        if (context != null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appVersion = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return appVersion;
    }

    public static int getVersionCode(Context context) {
        // Stays 0 if the package lookup fails.
        int versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Cached only once a lookup returns non-null. A null result, from an exception or from no id,
     * leaves it null so the next call tries again.
     */
    private static String deviceId = null;

    public static String getDeviceId(Context context) {
        if (deviceId != null) {
            return deviceId;
        } else {
            try {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // Any exception here is logged and leaves the id null.
                deviceId = tm.getDeviceId();
            } catch (Exception e) {
                Logger.logWarn(TAG, "get device id error", e);
            }
            return deviceId;
        }
    }

    public static void updateVisibility(ViewGroup viewGroup, View targetView) {
        if (viewGroup == null || targetView == null) {
            return;
        }
        // Shows targetView when at least one child is VISIBLE or INVISIBLE. It is set to GONE only
        // when every child is GONE, and a group with no children counts as all gone.
        boolean allGone = true;
        for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
            View child = viewGroup.getChildAt(i);
            int visibility = child.getVisibility();
            if (visibility == View.VISIBLE || visibility == View.INVISIBLE) {
                allGone = false;
                break;
            }
        }
        targetView.setVisibility(allGone ? View.GONE : View.VISIBLE);
    }

    public static boolean isAppInstalled(Context context, String pkgName) {
        // Scans the whole installed-package list linearly. A null pkgName returns false, since
        // equals(null) is false.
        List<PackageInfo> pkgList = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo pi : pkgList) {
            if (pi.packageName.equals(pkgName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isWeChatInstalled(Context context) {
        return isAppInstalled(context, "com.tencent.mm");
    }

    /**
     * Null or empty strings count as 0, and whitespace around a number is trimmed, so
     * isLessThan("", " 2.5") compares 0 < 2.5 and returns true. Text that cannot be parsed gives
     * false instead of throwing.
     */
    public static boolean isLessThan(String leftVal, String rightVal) {
        float left = 0f;
        float right = 0f;
        try {
            if (!TextUtils.isEmpty(leftVal)) {
                left = Float.parseFloat(leftVal.trim());
            }
            if (!TextUtils.isEmpty(rightVal)) {
                right = Float.parseFloat(rightVal.trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return left < right;
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager()
                .queryIntentActivities(intent, 0);
        // True when at least one activity can handle the intent.
        return !ListUtils.isEmpty(list);
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    private static final String KEY_PRODUCT_AREA = "product_area";
    public static void saveProductArea(Context context, Address address) {
        // Stored as "province,city,district,0", so codes 1, 2 and 3 are saved as "1,2,3,0".
        String appProductArea = String.format("%d,%d,%d,0", address.provinceCode, address.cityCode, address.districtCode);
        PreferenceHelper.getInstance(context, "b2c_app_settings").putString(KEY_PRODUCT_AREA, appProductArea);
    }

    public static boolean isValidPhone(String phone) {
        // Accepts exactly eleven digits with 1 as the first digit.
        return !StringUtils.isEmpty(phone) && phone.matches("[1]\\d{10}");
    }

    public static boolean isTrustedHost(Uri url) {
        GeneralConfigManager mgr = GeneralConfigManager.getInstance();
        String currentDomain = mgr.getCurrentHost();
        // The host must exactly match either the cookie domain or the configured current host, and
        // the latter counts only when it is set.
        return AppConstants.COOKIE_DOMAIN.equals(url.getHost()) || currentDomain != null && currentDomain.equals(url.getHost());
    }

    @SuppressWarnings("ResourceType")
    public static int[] getGuideDrawableIds(Context context, int density) {
        // Copies each entry's resource id in order, with 0 for an entry that is not a resource
        // reference.
        TypedArray typedArray = context.getResources().obtainTypedArray(R.array.app_guide_drawables);
        int len = typedArray.length();
        int[] resIds = new int[len];
        for (int i = 0; i < resIds.length; i++) {
            resIds[i] = typedArray.getResourceId(i, 0);
        }
        // The TypedArray has to be recycled after reading. The ids were copied out first and
        // remain valid.
        typedArray.recycle();
        return resIds;
    }


}
