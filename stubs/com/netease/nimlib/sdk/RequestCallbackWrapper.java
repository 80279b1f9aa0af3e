// Stand-in for the NetEase IM SDK's com.netease.nimlib.sdk.RequestCallbackWrapper: folds the three callbacks into onResult.
package com.netease.nimlib.sdk;

public abstract class RequestCallbackWrapper<T> implements RequestCallback<T> {
    /** code 200 = 成功 */
    public abstract void onResult(int code, T result, Throwable exception);

    public void onSuccess(T result) {
        onResult(200, result, null);
    }

    public void onFailed(int code) {
        onResult(code, null, null);
    }

    public void onException(Throwable exception) {
        onResult(1000, null, exception);
    }
}
