// Stand-in for the NetEase IM UIKit's com.netease.nim.uikit.api.model.main.LoginSyncDataStatusObserver.
// The local IM syncs nothing after login, so there is no sync state to reset.
package com.netease.nim.uikit.api.model.main;

public class LoginSyncDataStatusObserver {
    private static final LoginSyncDataStatusObserver INSTANCE = new LoginSyncDataStatusObserver();

    public static LoginSyncDataStatusObserver getInstance() {
        return INSTANCE;
    }

    /** 清除登录同步状态（本地 IM 没有） */
    public void reset() {
    }
}
