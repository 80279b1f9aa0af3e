// Stand-in for the NetEase IM SDK's com.netease.nimlib.sdk.team.model.IMMessageFilter.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface IMMessageFilter {
    /** true = 不存入消息记录 */
    boolean shouldIgnore(IMMessage message);
}
