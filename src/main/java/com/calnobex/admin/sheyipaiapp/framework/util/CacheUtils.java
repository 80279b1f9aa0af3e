/*
 * Empties the app's internal and external cache directories but keeps the two directories
 * themselves.
 */
package com.calnobex.admin.sheyipaiapp.framework.util;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存：删掉应用内部和外部缓存目录里的文件（图片缓存也在里面）。
 */
public class CacheUtils {

    public static void clearCache(Context context) {
        deleteChildren(context.getCacheDir());
        deleteChildren(context.getExternalCacheDir());
    }

    private static void deleteChildren(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        // Children are cleared first so each directory is empty when it is deleted. A plain file
        // lists as null, which ends the recursion.
        for (File f : files) {
            deleteChildren(f);
            f.delete();
        }
    }
}
