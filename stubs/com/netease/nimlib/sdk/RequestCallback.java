// Stand-in for the NetEase IM SDK's com.netease.nimlib.sdk.RequestCallback.
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T result);

    /** code: 408 超时, 1000 本地错误 ... */
    void onFailed(int code);

    void onException(Throwable exception);
}
