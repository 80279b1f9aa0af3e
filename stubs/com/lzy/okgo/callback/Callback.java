// 替身：OkGo 3.x 的回调基类（真库为 Callback 接口 + AbsCallback）。所有回调都在主线程。
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class Callback<T> {
    /** 在工作线程把 okhttp 的响应转成结果 */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }

    /** onSuccess / onError 之后调用 */
    public void onFinish() {
    }

    /**
     * No uploadProgress or onCacheSuccess hooks, unlike OkGo's Callback.
     */
    public void downloadProgress(Progress progress) {
    }
}
