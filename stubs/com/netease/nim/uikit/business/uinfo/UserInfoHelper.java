// Stand-in for the NetEase IM UIKit's com.netease.nim.uikit.business.uinfo.UserInfoHelper.
package com.netease.nim.uikit.business.uinfo;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class UserInfoHelper {
    /** 会话标题：本地 IM 没有对方的资料，显示账号 */
    public static String getUserTitleName(String account, SessionTypeEnum sessionType) {
        return account;
    }
}
