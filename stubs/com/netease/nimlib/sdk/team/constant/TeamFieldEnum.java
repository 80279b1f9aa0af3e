// Stand-in for the NetEase IM SDK's com.netease.nimlib.sdk.team.constant.TeamFieldEnum.
package com.netease.nimlib.sdk.team.constant;

public enum TeamFieldEnum {
    ICON
}
