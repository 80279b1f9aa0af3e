// Part of the NetEase IM UIKit stand-in: the observer lists behind NimUIKit's user-info / contact observables.
package com.netease.nim.uikit.api.model;

import java.util.ArrayList;
import java.util.List;

public class UIKitObservable<T> {
    protected final List<T> observers = new ArrayList<>();

    public void registerObserver(T observer, boolean register) {
        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }
}
