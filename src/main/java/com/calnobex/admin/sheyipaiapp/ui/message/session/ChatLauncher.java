/*
 * Opens a one-to-one chat with an account by passing the call on to ChatSessionHelper.startChat.
 */
package com.calnobex.admin.sheyipaiapp.ui.message.session;

import android.content.Context;

/**
 * 打开单聊，交给ChatSessionHelper
 */
public class ChatLauncher {

    public static void startChat(Context context, String account) {
        ChatSessionHelper.startChat(context, account);
    }
}
