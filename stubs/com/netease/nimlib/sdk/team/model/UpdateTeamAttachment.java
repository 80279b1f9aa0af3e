// Stand-in for the NetEase IM SDK's com.netease.nimlib.sdk.team.model.UpdateTeamAttachment: team info change.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;

import java.util.Map;

public interface UpdateTeamAttachment extends MsgAttachment {
    Map<TeamFieldEnum, Object> getUpdatedFields();
}
