/*
 * Wraps one SharedPreferences file behind a process-wide instance with typed get and put methods.
 * Each put opens its own editor and calls apply, which updates memory at once and writes to disk
 * asynchronously.
 */
package com.taltevik.b2c.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    private static PreferenceHelper instance;
    private SharedPreferences prefs;

    public static PreferenceHelper getInstance(Context context, String name) {
        return getInstance(context, name, Context.MODE_PRIVATE);
    }

    public static PreferenceHelper getInstance(Context context, String name, int mode) {
        // Only the first call's name and mode take effect; later calls get that same instance
        // whatever they pass. This check is not synchronized.
        if (instance == null) {
            instance = new PreferenceHelper(context, name, mode);
        }
        return instance;
    }

    private PreferenceHelper(Context context, String name, int mode) {
        prefs = context.getSharedPreferences(name, mode);
    }

    public boolean getBoolean(String key, boolean defVal) {
        return prefs.getBoolean(key, defVal);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defVal) {
        return prefs.getString(key, defVal);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public long getLong(String key, long defVal) {
        return prefs.getLong(key, defVal);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
