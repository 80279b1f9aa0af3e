/*
 * Tracks the online account. init takes the current NIMClient status, then registers an
 * online-status observer so every later status change reruns update. While the status is LOGINED,
 * update stores the account from MessageNotifier; any other status clears it.
 */
package com.calnobex.admin.sheyipaiapp.ui.message.event;

import android.text.TextUtils;

import com.calnobex.admin.sheyipaiapp.ui.message.MessageNotifier;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;

/**
 * 云信在线状态事件：记下当前在线的账号，供OnlineStateProvider显示
 */
public class ChatEvents {
    private static String onlineAccount;

    public static void init() {
        update(NIMClient.getStatus());
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(new Observer<StatusCode>() {
            @Override
            public void onEvent(StatusCode code) {
                update(code);
            }
        }, true);
    }

    private static void update(StatusCode code) {
        onlineAccount = code == StatusCode.LOGINED ? MessageNotifier.getAccount() : null;
    }

    public static boolean isOnline(String account) {
        // Returns false whenever nobody is logged in, whatever account is asked about.
        return onlineAccount != null && TextUtils.equals(account, onlineAccount);
    }
}
