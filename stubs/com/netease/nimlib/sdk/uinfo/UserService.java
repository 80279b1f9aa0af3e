// Stand-in for the NetEase IM SDK's com.netease.nimlib.sdk.uinfo.UserService (served by NIMClient.getService).
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import java.util.Map;

public interface UserService {
    /** 更新自己的资料（本地保存） */
    InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields);
}
