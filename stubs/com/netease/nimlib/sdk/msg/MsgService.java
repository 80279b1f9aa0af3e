// Stand-in for the NetEase IM SDK's com.netease.nimlib.sdk.msg.MsgService (served by NIMClient.getService).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.team.model.IMMessageFilter;

public interface MsgService {
    /** 注册消息过滤器 */
    void registerIMMessageFilter(IMMessageFilter filter);

    /** 注册自定义附件解析器 */
    void registerCustomAttachmentParser(MsgAttachmentParser parser);
}
