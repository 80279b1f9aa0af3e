// Stand-in for the NetEase IM SDK's com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    /**
     * Only P2P exists here; the SDK's enum also has Team.
     */
    P2P
}
