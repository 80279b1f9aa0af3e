// Stand-in for the NetEase IM SDK's com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum: profile fields.
package com.netease.nimlib.sdk.uinfo.constant;

public enum UserInfoFieldEnum {
    /**
     * The SDK's enum has more fields, such as GENDER.
     */
    Name, AVATAR
}
