// Stand-in for the NetEase IM SDK's com.netease.nimlib.sdk.auth.AuthService (served by NIMClient.getService).
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;

public interface AuthService {
    /** 登录：状态变为 LOGINED，回调 onSuccess(LoginInfo) */
    InvocationFuture<LoginInfo> login(LoginInfo info);

    /** 登出：状态变为 UNLOGIN */
    void logout();
}
