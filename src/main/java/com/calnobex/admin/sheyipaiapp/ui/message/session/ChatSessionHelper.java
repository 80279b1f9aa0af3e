/*
 * Registers the custom message attachment parser with the NIM message service and opens
 * peer-to-peer chat screens. init has to run before custom attachments can be parsed by
 * CustomAttachParser. Every startChat and startSession overload ends in P2PMessageActivity.start
 * for the given account.
 */
package com.calnobex.admin.sheyipaiapp.ui.message.session;

import android.content.Context;

import com.calnobex.admin.sheyipaiapp.ui.message.session.extension.CustomAttachParser;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 云信会话：注册自定义消息解析，打开与鉴定师/客服的单聊
 */
public class ChatSessionHelper {

    /**
     * Registers one new CustomAttachParser with MsgService on each call.
     */
    public static void init() {
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
    }

    public static void startSession(Context context, String account) {
        P2PMessageActivity.start(context, account, null, null);
    }

    /**
     * @param appraisalType 鉴定类型，调用方已另存到"<account>_appraisaltype"
     * @param anchor        定位到的消息，可为null
     */
    public static void startSession(Context context, String account, String appraisalType, IMMessage anchor) {
        // Only the account and anchor reach the activity; the second argument is always null.
        P2PMessageActivity.start(context, account, null, anchor);
    }

    /**
     * startChat is an alias for startSession, so both entry points open the same screen.
     */
    public static void startChat(Context context, String account) {
        startSession(context, account);
    }

    public static void startChat(Context context, String account, String appraisalType, IMMessage anchor) {
        startSession(context, account, appraisalType, anchor);
    }
}
