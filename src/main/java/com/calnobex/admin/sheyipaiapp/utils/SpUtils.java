/*
 * Reads and writes app preferences by passing every call on to PrefsUtils with the same key and
 * default. Stored values are shared with PrefsUtils callers, and a default is returned when the
 * key is missing.
 */
package com.calnobex.admin.sheyipaiapp.utils;

import android.content.Context;

/**
 * 与 PrefsUtils 同一个 "config" 文件，每个方法都交给 PrefsUtils。
 */
public class SpUtils {

    public static String getString(Context c, String key, String def) {
        return PrefsUtils.getString(c, key, def);
    }

    public static void putString(Context c, String key, String value) {
        PrefsUtils.putString(c, key, value);
    }

    public static int getInt(Context c, String key, int def) {
        return PrefsUtils.getInt(c, key, def);
    }

    public static void putInt(Context c, String key, int value) {
        PrefsUtils.putInt(c, key, value);
    }

    public static long getLong(Context c, String key, long def) {
        return PrefsUtils.getLong(c, key, def);
    }

    public static void putLong(Context c, String key, long value) {
        PrefsUtils.putLong(c, key, value);
    }

    public static boolean getBoolean(Context c, String key, boolean def) {
        return PrefsUtils.getBoolean(c, key, def);
    }

    public static void putBoolean(Context c, String key, boolean value) {
        PrefsUtils.putBoolean(c, key, value);
    }

    /**
     * Removes every stored key, the login token included, so CommonUtils.isLoginValid returns
     * false afterwards.
     */
    public static void clear(Context c) {
        PrefsUtils.clear(c);
    }
}
