/*
 * Turns an image Uri into a file path the scanner can read. A file Uri gives its own path. Any
 * other Uri is copied through the content resolver into the cache file "scan_image", and that
 * file's path is returned. Null means the copy failed.
 */
package com.calnobex.admin.sheyipaiapp.ui.recycle.scan.zxing.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把图库返回的Uri变成可读的文件路径：file直接取路径，content/document把内容复制到缓存文件
 */
public class UriPathResolver {

    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            // The name is fixed, so each call overwrites the copy made by the one before.
            File file = new File(context.getCacheDir(), "scan_image");
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
