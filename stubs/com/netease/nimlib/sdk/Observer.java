// Stand-in for the NetEase IM SDK's com.netease.nimlib.sdk.Observer: receives observed events on the main thread.
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T event);
}
