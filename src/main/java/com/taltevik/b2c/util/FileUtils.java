/*
 * Static helpers that walk a directory tree recursively, either adding up file lengths or deleting
 * entries depth first. Both rely on listFiles, which returns null for a path that is not a
 * readable directory, so such a path is treated as having no contents.
 */
package com.taltevik.b2c.util;

import java.io.File;
import java.io.IOException;

/**
 * 文件及目录操作
 */
public class FileUtils {

    /**
     * 目录下所有文件（含子目录）的总大小，单位字节
     */
    public static long getFolderSize(File dir) {
        long size = 0;
        // A plain file or a missing path yields null here, so its size comes out as 0.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Sub-directories are summed by recursion; only regular files add their length.
                size += file.isDirectory() ? getFolderSize(file) : file.length();
            }
        }
        return size;
    }

    /**
     * 删除目录下的所有内容
     *
     * @param deleteDir 为 true 时连同目录本身一起删除
     */
    public static void deleteContents(File dir, boolean deleteDir) throws IOException {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Sub-directories are emptied and then removed, because File.delete removes
                    // only empty directories.
                    deleteContents(file, true);
                } else if (!file.delete()) {
                    // Stops at the first file that cannot be deleted; anything already deleted
                    // stays deleted.
                    throw new IOException("failed to delete file: " + file);
                }
            }
        }
        // This runs after the loop, when the directory should already be empty, since a non-empty
        // directory cannot be deleted.
        if (deleteDir && !dir.delete()) {
            throw new IOException("failed to delete directory: " + dir);
        }
    }
}
