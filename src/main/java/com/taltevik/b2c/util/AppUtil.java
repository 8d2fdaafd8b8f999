/*
 * Holds app-level helpers. It checks whether the current process is the main process by matching
 * its pid against the running-process list. It also reads JSON strings with nulls handled, checks
 * URL hosts against the configured API host (widened by DeviceUtil.isTrustedHost in isUrlAllowed),
 * and opens a date picker that reports the chosen date as text.
 */
package com.taltevik.b2c.util;

import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.DatePicker;

import com.taltevik.b2c.constant.AppConstants;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class AppUtil {

    private static final String TAG = AppUtil.class.getSimpleName();

    public static boolean isMainProcess(Context context) {
        try {
            PackageInfo myInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    0);
            String myProcessName = AppUtil.getProcessName(context, android.os.Process.myPid());
            // The main process is named after the package, so a secondary process name, or a null
            // from getProcessName, compares unequal and gives false.
            return myInfo.packageName.equals(myProcessName);
        } catch (Exception ignored) {
        }
        return false;
    }

    private static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo procInfo : runningAppProcesses) {
                if (procInfo.pid == pid) {
                    return procInfo.processName;
                }
            }
        }
        // Null when the process list is unavailable or no entry has the pid.
        return null;
    }

    public static String getJsonString(JSONObject value, String key) {
        // optString alone would turn a JSON null into the text "null". Checking isNull first
        // returns a Java null for both a missing key and an explicit null.
        return !value.isNull(key) ? value.optString(key, null) : null;
    }

    public static boolean isHostValid(String urlString) {
        boolean allowed = false;
        try {
            Uri url = Uri.parse(urlString);
            // The host must match exactly, so a subdomain does not pass. A string with no host
            // gives null and is rejected.
            allowed = AppConstants.API_URL.equals(url.getHost());
        } catch (Exception e) {
            Logger.logWarn(TAG, "exception during verify url " + e.getMessage());
        }
        return allowed;
    }

    public static boolean isUrlAllowed(String urlString) {
        boolean allowed = false;
        try {
            Uri url = Uri.parse(urlString);
            // Works like isHostValid but also accepts the cookie domain and the current host set
            // in GeneralConfigManager.
            allowed = AppConstants.API_URL.equals(url.getHost()) || DeviceUtil.isTrustedHost(url);
        } catch (Exception e) {
            Logger.logWarn(TAG, "exception during verify url " + e.getMessage());
        }
        return allowed;
    }

    public static void showDatePicker(Context context, final DateSelectListener listener) {

        // The dialog opens on today's date.
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months start at zero, hence month + 1. Fields are not zero-padded, so
                // year y, month index 2 and day 5 give "y-3-5".
                String date = StringUtils.format("%d-%d-%d", year, month + 1, dayOfMonth);
                listener.onDateSelected(date);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    public interface DateSelectListener {
        void onDateSelected(String date);

    }
}
