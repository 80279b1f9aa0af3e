/*
 * Clears local chat UI state on logout by clearing message notifications, resetting the login sync
 * observer and destroying the drop manager; logout simply delegates to cleanup.
 */
package com.calnobex.admin.sheyipaiapp.ui.own;

import com.netease.nim.uikit.api.model.main.LoginSyncDataStatusObserver;
import com.netease.nim.uikit.common.ui.drop.DropManager;
import com.calnobex.admin.sheyipaiapp.ui.message.MessageNotifier;

public class LogoutHelper {
    public static void logout() { cleanup(); }

    public static void cleanup() {
        // 注销监听&清除状态
        MessageNotifier.clear();
        LoginSyncDataStatusObserver.getInstance().reset();
        DropManager.getInstance().destroy();
    }
}
