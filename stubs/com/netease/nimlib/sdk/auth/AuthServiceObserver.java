// Stand-in for the NetEase IM SDK's com.netease.nimlib.sdk.auth.AuthServiceObserver (served by NIMClient.getService).
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

public interface AuthServiceObserver {
    /** 登录状态变化时回调 */
    void observeOnlineStatus(Observer<StatusCode> observer, boolean register);
}
