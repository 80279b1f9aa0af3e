// Stand-in for the NetEase IM UIKit's com.netease.nim.uikit.impl.NimUIKitImpl.
package com.netease.nim.uikit.impl;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.main.OnlineStateChangeObservable;

public class NimUIKitImpl {
    private static final OnlineStateChangeObservable onlineStateChangeObservable = new OnlineStateChangeObservable();

    public static boolean enableOnlineState() {
        return NimUIKit.enableOnlineState();
    }

    public static OnlineStateChangeObservable getOnlineStateChangeObservable() {
        return onlineStateChangeObservable;
    }
}
