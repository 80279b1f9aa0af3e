// Stand-in for the NetEase IM SDK's com.netease.nimlib.sdk.msg.model.CustomNotification: a command sent to a session.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public interface CustomNotification {
    String getSessionId();

    SessionTypeEnum getSessionType();

    String getContent();
}
