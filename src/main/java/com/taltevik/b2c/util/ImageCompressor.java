/*
 * Shrinks an image on disk in two decode passes. The first pass reads only the dimensions, a
 * power-of-two sample size is picked from them, and the second pass decodes the reduced bitmap,
 * which is then written as JPEG. The remaining helpers supply the working directory, a file name
 * and the suffix that go with this output.
 */
package com.taltevik.b2c.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.taltevik.b2c.common.AppPaths;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩：长边缩到不超过 MAX_SIDE 像素，以 JPEG 格式写出
 */
public class ImageCompressor {
    private static final String TAG = ImageCompressor.class.getSimpleName();

    private static final int MAX_SIDE = 1280;
    /**
     * JPEG quality on the 0–100 scale used by Bitmap.compress.
     */
    private static final int QUALITY = 80;

    /**
     * 压缩 srcPath 的图片，写到 destPath
     *
     * @return 成功写出返回 true；无法解码或写出失败返回 false
     */
    public static boolean compress(String srcPath, String destPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels. Those sizes
        // stay at or below zero when the file cannot be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            Logger.logWarn(TAG, "can not decode image " + srcPath);
            return false;
        }
        int sampleSize = 1;
        // The divisor doubles until the long side fits. For a 4000x3000 image: 4000/1 and 4000/2 =
        // 2000 exceed 1280, and 4000/4 = 1000 does not, so sampleSize is 4 and the result is about
        // 1000x750. Because integer division is used, 2560 stops at 2 (2560/2 = 1280, which is not
        // greater than 1280).
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        // The same options object is reused, so bounds-only mode must be switched off or no bitmap
        // would be returned.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            Logger.logWarn(TAG, "can not decode image " + srcPath);
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(destPath);
            // compress returns false if the encoder fails, and that value is passed on as the
            // result.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } catch (IOException e) {
            Logger.logWarn(TAG, "write compressed image error", e);
            return false;
        } finally {
            // The bitmap is recycled on every path after a successful decode, freeing its pixels
            // whether or not the write worked.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger.logWarn(TAG, "close file error", e);
                }
            }
        }
    }

    /**
     * 原地压缩：压缩结果覆盖原文件
     */
    public static boolean compressImage(String path) {
        // Safe to use one path for both because the bitmap is fully decoded before compress opens
        // the output stream, which is what truncates the file.
        return compress(path, path);
    }

    /**
     * 压缩、裁剪图片所用的目录
     */
    public static String getCacheDir() {
        return AppPaths.getInstance().getCompressDir();
    }

    /**
     * 以当前时间命名的图片文件名
     */
    public static String createFileName() {
        // The name is the current time in milliseconds plus ".jpg", so two calls within the same
        // millisecond return the same name.
        return System.currentTimeMillis() + getFileSuffix();
    }

    /**
     * 压缩输出为 JPEG
     */
    public static String getFileSuffix() {
        return ".jpg";
    }
}
