// Stand-in for the NetEase IM SDK's com.netease.nimlib.sdk.avchat.model.AVChatAttachment (only tested with instanceof).
package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public interface AVChatAttachment extends MsgAttachment {
}
