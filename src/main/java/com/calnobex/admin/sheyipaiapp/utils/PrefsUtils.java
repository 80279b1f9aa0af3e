/*
 * Static read and write helpers over one SharedPreferences file named config. Every method first
 * lazily binds the shared prefs field from whatever Context it receives. It then either reads with
 * a caller-given default or writes through a fresh Editor and commit(). Because the field is
 * cached, only the first call's Context is used, and later Contexts are ignored.
 */
package com.calnobex.admin.sheyipaiapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {
    /**
     * Null until the first call of any method; after that it is shared by all of them for the life
     * of the process.
     */
    private static SharedPreferences prefs;
    private static final String configName = "config";
    private static String TAG = PrefsUtils.class.getSimpleName();


    /**
     * to store value to configName
     */
    public static void putBoolean(Context context, final String key,
                                   final boolean value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(configName,
                    Context.MODE_PRIVATE);
        }
        // commit() writes synchronously on the calling thread, and its boolean result is
        // discarded, so a failed write goes unnoticed.
        prefs.edit().putBoolean(key, value).commit();
    }

    public static void putString(Context context, final String key,
                                  final String value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(configName,
                    Context.MODE_PRIVATE);
        }
        prefs.edit().putString(key, value).commit();
    }

    public static void clear(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(configName,
                    Context.MODE_PRIVATE);
        }
        // Removes every key in config, not just keys written through one of these setters.
        prefs.edit().clear().commit();
    }
    public static void remove(Context context, final String key) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(configName,
                    Context.MODE_PRIVATE);
        }
        // Removing an absent key changes nothing; later getters for it return their defaults.
        prefs.edit().remove(key).commit();
    }
    public static void putLong(Context context, final String key,
                                final long value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(configName,
                    Context.MODE_PRIVATE);
        }
        // Long and int are stored as distinct types, so values must be read back with the matching
        // getter.
        prefs.edit().putLong(key, value).commit();
    }

    public static void putInt(Context context, final String key,
                               final int value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(configName,
                    Context.MODE_PRIVATE);
        }
        prefs.edit().putInt(key, value).commit();
    }

    public static void putFloat(Context context, final String key,
                                 final float value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(configName,
                    Context.MODE_PRIVATE);
        }
        prefs.edit().putFloat(key, value).commit();
    }

    public static String getString(Context context, final String key,
                                   final String defaultValue) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(configName,
                    Context.MODE_PRIVATE);
        }
        // Returns defaultValue only when the key is absent; a key stored with another type makes
        // SharedPreferences throw ClassCastException.
        return prefs.getString(key, defaultValue);
    }

    public static int getInt(Context context, final String key,
                             final int defaultValue) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(configName,
                    Context.MODE_PRIVATE);
        }
        // Same default rule as getString: a value saved with putInt reads back, but one saved with
        // putLong under this key does not.
        return prefs.getInt(key, defaultValue);
    }

    public static long getLong(Context context, final String key,
                               final long defaultValue) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(configName,
                    Context.MODE_PRIVATE);
        }
        return prefs.getLong(key, defaultValue);
    }

    public static float getFloat(Context context, final String key,
                                 final float defaultValue) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(configName,
                    Context.MODE_PRIVATE);
        }
        return prefs.getFloat(key, defaultValue);
    }

    public static boolean getBoolean(Context context, final String key,
                                     final boolean defaultValue) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(configName,
                    Context.MODE_PRIVATE);
        }
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Holds a file-name constant; the methods above always use config, not this name.
     */
    public interface UserInfoKeys {
        public static final String userInfoFile = "userinfo";
    }
}
