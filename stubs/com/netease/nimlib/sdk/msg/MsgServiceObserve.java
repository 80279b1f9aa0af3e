// Stand-in for the NetEase IM SDK's com.netease.nimlib.sdk.msg.MsgServiceObserve (served by NIMClient.getService).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

public interface MsgServiceObserve {
    /** 自定义通知（本地 IM 没有服务器，不会收到） */
    void observeCustomNotification(Observer<CustomNotification> observer, boolean register);
}
