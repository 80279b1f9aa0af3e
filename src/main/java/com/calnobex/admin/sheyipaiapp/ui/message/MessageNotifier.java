/*
 * Holds process-wide state for status-bar message notifications in static fields: the logged-in
 * account, the notification config, an application context, an on/off flag and a map of
 * notifications keyed by int. Callers set these fields and read them back through the getters.
 */
package com.calnobex.admin.sheyipaiapp.ui.message;

import android.app.Notification;
import android.content.Context;
import android.util.SparseArray;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * 保存消息通知栏提醒相关的账号、配置、上下文和开关状态。
 */

public class MessageNotifier {

    private static StatusBarNotificationConfig statusBarConfig;
    private static Context context;
    private static String account;
    private static boolean notifyEnabled;

    private static SparseArray<Notification> notifications = new SparseArray<Notification>();

    public static SparseArray<Notification> getNotifications() {
        return notifications;
    }

    /**
     * Resets only the account. The config, context, flag and stored notifications keep their
     * values.
     */
    public static void clear() { clearAccount(); }

    public static void clearAccount() {
        account = null;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        MessageNotifier.account = account;
        // Also hands the same account to NimUIKit, so both places hold one value.
        NimUIKit.setAccount(MessageNotifier.account);
    }

    public static void setStatusBarConfig(StatusBarNotificationConfig statusBarConfig) {
        MessageNotifier.statusBarConfig = statusBarConfig;
    }

    public static StatusBarNotificationConfig getStatusBarConfig() {
        return statusBarConfig;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * @param context 保存的是它的ApplicationContext
     */
    public static void init(Context context) {
        // Keeps the application context instead of the one passed in, so the static field never
        // holds on to an Activity.
        MessageNotifier.context = context.getApplicationContext();
    }

    public static void setNotifyEnabled(boolean enabled) {
        notifyEnabled = enabled;
    }

    public static boolean isNotifyEnabled() {
        return notifyEnabled;
    }
}
