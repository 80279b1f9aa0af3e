// Stand-in for the NetEase IM SDK's com.netease.nimlib.sdk.StatusCode: the login state.
package com.netease.nimlib.sdk;

public enum StatusCode {
    /**
     * This stub has only four states, so only KICKOUT stops automatic login; the SDK's enum has
     * more, such as a wrong password.
     */
    UNLOGIN, NET_BROKEN, LOGINED, KICKOUT;

    /** 被踢等不会自动重新登录的状态 */
    public boolean wontAutoLogin() {
        return this == KICKOUT;
    }
}
