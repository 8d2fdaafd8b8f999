/*
 * Reports whether external storage is available for reading and writing.
 */
package com.taltevik.b2c.util;

import android.os.Environment;

/**
 * 外部存储状态
 */
public class StorageUtils {

    public static boolean isSdCardMounted() {
        // A read-only mount reports a different state, so it counts as not mounted here.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
