/*
 * Lazily built singleton that chooses once between external and internal app storage and derives
 * the cache root and four named subdirectories from it. Each String getter creates its directory
 * on every call before returning the path; getCacheDir does not.
 */
package com.taltevik.b2c.common;

import android.content.Context;

import com.taltevik.b2c.application.B2CApplication;
import com.taltevik.b2c.util.StorageUtils;

import java.io.File;

/**
 * 应用使用的目录：外部存储可用时在应用的外部目录下，否则在内部目录下。
 * 目录在取用时创建。
 */
public class AppPaths {
    private static AppPaths instance;

    private final File cacheDir;
    private final File downloadDir;
    private final File captureDir;
    private final File compressDir;
    private final File photoDir;

    /**
     * The mounted check runs only here, so the choice holds for the singleton's lifetime even if
     * storage state changes later.
     */
    private AppPaths(Context context) {
        File filesRoot;
        if (StorageUtils.isSdCardMounted()) {
            filesRoot = context.getExternalFilesDir(null);
            cacheDir = context.getExternalCacheDir();
        } else {
            filesRoot = context.getFilesDir();
            cacheDir = context.getCacheDir();
        }
        downloadDir = new File(filesRoot, "download");
        captureDir = new File(filesRoot, "capture");
        photoDir = new File(filesRoot, "photo");
        // 压缩后的图片只是上传前的临时文件，放在缓存目录下，随清除缓存一起删除
        compressDir = new File(cacheDir, "compress");
    }

    /**
     * Synchronized so concurrent first calls build one instance; it reads
     * B2CApplication.getInstance(), so the application's onCreate must have run.
     */
    public static synchronized AppPaths getInstance() {
        if (instance == null) {
            instance = new AppPaths(B2CApplication.getInstance());
        }
        return instance;
    }

    private static String prepare(File dir) {
        // The result of mkdirs is not used; the path is returned also when the directory already
        // existed.
        dir.mkdirs();
        return dir.getPath();
    }

    /**
     * 缓存目录，清除缓存时清空
     */
    public File getCacheDir() {
        return cacheDir;
    }

    /**
     * 下载目录（安装包、电子发票）
     */
    public String getDownloadDir() {
        return prepare(downloadDir);
    }

    public String getDownloadPath() {
        return getDownloadDir();
    }

    /**
     * 选图时拍照的保存目录
     */
    public String getCaptureDir() {
        return prepare(captureDir);
    }

    public String getCapturePath() {
        return getCaptureDir();
    }

    /**
     * 压缩图片的输出目录
     */
    public String getCompressDir() {
        return prepare(compressDir);
    }

    /**
     * 拍照修改头像时照片的保存目录
     */
    public String getPhotoDir() {
        return prepare(photoDir);
    }
}
