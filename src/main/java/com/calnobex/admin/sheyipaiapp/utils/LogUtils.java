/*
 * Thin wrappers over android.util.Log that drop every message when the static enabled flag is
 * false; nothing in this class changes the flag from true.
 */
package com.calnobex.admin.sheyipaiapp.utils;

import android.util.Log;

public class LogUtils {
    private static boolean enabled = true;

    public static void logDebug(String tag, String msg) {
        if (enabled)
            Log.d(tag, msg);
    }

    public static void logError(String tag, String msg) {
        if (enabled)
            Log.e(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        if (enabled)
            Log.i(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        if (enabled)
            Log.w(tag, msg);
    }

    public static void logVerbose(String tag, String msg) {
        if (enabled)
            Log.v(tag, msg);
    }
    /**
     * Uses the simple class name of lable as the tag, so passing this gives the caller's class
     * name; lable must be non-null.
     */
    public static void logDebug(Object lable, String msg) {
        if (enabled)
            Log.d(lable.getClass().getSimpleName(), msg);
    }

    public static void logError(Object lable, String msg) {
        if (enabled)
            Log.e(lable.getClass().getSimpleName(), msg);
    }
}
