/*
 * Reports and clears the app's cache. The size is the image loader's disk cache plus the app cache
 * directory, and clearing empties both.
 */
package com.taltevik.b2c.util;

import com.taltevik.b2c.common.AppPaths;

import java.io.IOException;

public class CacheUtil {

    private static final String TAG = CacheUtil.class.getSimpleName();

    public static long getCacheSize() {
        long cacheSize = 0;
        cacheSize += ImageLoaderHelper.getDiskCacheSize();
        cacheSize += FileUtils.getFolderSize(AppPaths.getInstance().getCacheDir());
        return cacheSize;
    }

    public static void clearCache() {
        ImageLoaderHelper.clearDiskCache();
        try {
            // Only an IOException from this step is logged and swallowed. By this point the image
            // disk cache has already been cleared.
            FileUtils.deleteContents(AppPaths.getInstance().getCacheDir(), false);
        } catch (IOException e) {
            Logger.logInfo(TAG, "clear cache error", e);
        }
    }
}
