// Stand-in for the NetEase IM SDK's com.netease.nimlib.sdk.msg.model.IMMessage.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import java.io.Serializable;

public interface IMMessage extends Serializable {
    MsgAttachment getAttachment();
}
