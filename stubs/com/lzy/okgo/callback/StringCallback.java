// 替身：OkGo 3.x 的 com.lzy.okgo.callback.StringCallback（响应体按 UTF-8 转成 String）。
package com.lzy.okgo.callback;

public abstract class StringCallback extends Callback<String> {
    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        return response.body().string();
    }
}
