/*
 * Static accessors for NIM notification settings, read and written through PrefsUtils with the
 * application context under fixed keys. The two flags default to enabled notifications and
 * messages not ignored when never stored. The status bar config is stored as a single JSON string
 * written by Gson and read back through GsonUtils into StatusBarNotificationConfig.
 * setStatusBarConfig only delegates to saveStatusBarConfig.
 */
package com.calnobex.admin.sheyipaiapp.ui.message;

import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.utils.GsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * 云信消息提醒设置，保存在"config"里；MessageNotifier是它在内存里的对应
 */
public class NimNotificationPrefs {
    private static final String KEY_NOTIFICATION_ENABLED = "nimNotificationEnabled";
    private static final String KEY_MSG_IGNORED = "nimMsgIgnored";
    private static final String KEY_STATUS_BAR_CONFIG = "nimStatusBarConfig";

    public static boolean isNotificationEnabled() {
        return PrefsUtils.getBoolean(CalnoBexApplication.context, KEY_NOTIFICATION_ENABLED, true);
    }

    public static boolean isMsgIgnored() {
        return PrefsUtils.getBoolean(CalnoBexApplication.context, KEY_MSG_IGNORED, false);
    }

    /**
     * 从未保存过时返回null
     */
    public static StatusBarNotificationConfig getStatusBarConfig() {
        return GsonUtils.fromJson(PrefsUtils.getString(CalnoBexApplication.context, KEY_STATUS_BAR_CONFIG, null), StatusBarNotificationConfig.class);
    }

    public static void saveStatusBarConfig(StatusBarNotificationConfig config) {
        // A new Gson serialises the whole config object each time, replacing the previously stored
        // string.
        PrefsUtils.putString(CalnoBexApplication.context, KEY_STATUS_BAR_CONFIG, new Gson().toJson(config));
    }

    public static void setStatusBarConfig(StatusBarNotificationConfig config) {
        saveStatusBarConfig(config);
    }
}
