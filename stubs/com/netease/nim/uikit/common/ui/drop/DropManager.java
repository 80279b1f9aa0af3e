// Stand-in for the NetEase IM UIKit's com.netease.nim.uikit.common.ui.drop.DropManager (drag-to-clear unread badges).
// The local IM shows no unread badges, so there is nothing to tear down.
package com.netease.nim.uikit.common.ui.drop;

public class DropManager {
    private static final DropManager INSTANCE = new DropManager();

    public static DropManager getInstance() {
        return INSTANCE;
    }

    public void destroy() {
    }
}
