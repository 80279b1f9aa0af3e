// 替身：OkGo 3.x 的请求基类 com.lzy.okgo.request.base.Request：经 OkGo 设置的 OkHttpClient 发真实 HTTP 请求，
// 回调都投递到主线程。设了系统属性 api.base.url 时，协议、主机、端口换成它的，路径和查询不变。
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.HttpUrl;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();
    private final Headers.Builder headers = new Headers.Builder();
    private Object tag;

    /**
     * Starts with only the headers and params set on this request. OkGo's own Request also copies
     * in the common headers and params configured on OkGo, which this stub never adds.
     */
    public Request(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.set(key, value);
        return (R) this;
    }

    /** 值为 null 的参数不发送 */
    public R params(Map<String, String> params) {
        for (Map.Entry<String, String> e : params.entrySet()) if (e.getValue() != null) this.params.put(e.getKey(), e.getValue());
        return (R) this;
    }

    /** 子类给出请求方法与请求体 */
    protected abstract okhttp3.Request.Builder generate(HttpUrl url);

    private HttpUrl target() {
        HttpUrl u = HttpUrl.parse(url);
        if (u == null) throw new IllegalArgumentException("bad url: " + url);
        String base = System.getProperty("api.base.url");
        if (base == null || base.isEmpty()) return u;
        HttpUrl b = HttpUrl.parse(base);
        return u.newBuilder().scheme(b.scheme()).host(b.host()).port(b.port()).build();
    }

    public void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> callback.onStart(this));
        Call call;
        try {
            call = OkGo.getInstance().getOkHttpClient()
                    .newCall(generate(target()).headers(headers.build()).tag(tag).build());
        } catch (RuntimeException e) {
            main.post(() -> finish(callback, new Response<>(null, -1, e.toString()), false));
            return;
        }
        call.enqueue(new okhttp3.Callback() {
            int tries;

            @Override
            public void onFailure(Call c, IOException e) {
                if (c.isCanceled()) return;
                if (tries++ < OkGo.getInstance().getRetryCount()) {
                    c.clone().enqueue(this);
                } else {
                    main.post(() -> finish(callback, new Response<>(null, -1, e.toString()), false));
                }
            }

            @Override
            public void onResponse(Call c, okhttp3.Response r) {
                Response<T> res;
                boolean ok = r.isSuccessful();
                try {
                    res = new Response<>(ok ? callback.convertResponse(r) : null, r.code(), r.message());
                } catch (Throwable e) {
                    ok = false;
                    res = new Response<>(null, r.code(), e.toString());
                } finally {
                    r.close();
                }
                if (c.isCanceled()) return;
                final Response<T> out = res;
                final boolean success = ok;
                main.post(() -> finish(callback, out, success));
            }
        });
    }

    private static <T> void finish(Callback<T> callback, Response<T> res, boolean success) {
        if (success) callback.onSuccess(res);
        else callback.onError(res);
        callback.onFinish();
    }
}
