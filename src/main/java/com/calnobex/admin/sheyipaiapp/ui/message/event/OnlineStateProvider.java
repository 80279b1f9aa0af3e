/*
 * Returns the text shown for a contact's online state; the short and the detailed display both
 * give "在线" or "离线", depending on ChatEvents.isOnline for the account.
 */
package com.calnobex.admin.sheyipaiapp.ui.message.event;

import com.netease.nim.uikit.api.model.main.OnlineStateContentProvider;

/**
 * 联系人在线状态的显示文字
 */
public class OnlineStateProvider implements OnlineStateContentProvider {

    @Override
    public String getSimpleDisplay(String account) {
        return ChatEvents.isOnline(account) ? "在线" : "离线";
    }

    @Override
    public String getDetailDisplay(String account) {
        // The detailed text is the same as the short one, so changing getSimpleDisplay changes
        // both.
        return getSimpleDisplay(account);
    }
}
