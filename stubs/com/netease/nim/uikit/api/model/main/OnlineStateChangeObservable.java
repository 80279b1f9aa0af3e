// Stand-in for the NetEase IM UIKit's com.netease.nim.uikit.api.model.main.OnlineStateChangeObservable.
package com.netease.nim.uikit.api.model.main;

import com.netease.nim.uikit.api.model.UIKitObservable;

public class OnlineStateChangeObservable extends UIKitObservable<OnlineStateChangeObserver> {
    public void registerOnlineStateChangeListeners(OnlineStateChangeObserver observer, boolean register) {
        registerObserver(observer, register);
    }
}
