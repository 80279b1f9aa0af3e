// Stand-in for the NetEase IM SDK's com.netease.nimlib.sdk.InvocationFuture: the answer of a service request.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    /** 请求结束后在主线程回调 */
    void setCallback(RequestCallback<T> callback);
}
