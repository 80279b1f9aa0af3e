// 替身：OkGo 3.x 的 com.lzy.okgo.interceptor.HttpLoggingInterceptor：原样放行请求，按级别用 java.util.logging 记日志
// （只记文本/JSON 响应体，用 peekBody 读，不消耗）。
package com.lzy.okgo.interceptor;

import java.io.IOException;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;

public class HttpLoggingInterceptor implements Interceptor {
    /**
     * This stub has only NONE and BODY, while OkGo's HttpLoggingInterceptor.Level also has BASIC
     * and HEADERS.
     */
    public enum Level {NONE, BODY}

    private final Logger logger;
    private Level printLevel = Level.NONE;
    private java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level level) {
        printLevel = level;
    }

    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        okhttp3.Request request = chain.request();
        Response response = chain.proceed(request);
        if (printLevel != Level.NONE) {
            String msg = request.method() + " " + request.url() + " -> " + response.code() + "\n" + response.headers();
            MediaType type = response.body().contentType();
            if (type != null && ("text".equals(type.type()) || type.subtype().contains("json")))
                msg += "\n" + response.peekBody(1 << 20).string();
            logger.log(colorLevel, msg);
        }
        return response;
    }
}
