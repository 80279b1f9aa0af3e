// 替身：OkGo 3.x 交给回调的结果 com.lzy.okgo.model.Response。
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;
    private final int code;
    private final String message;

    /** code 为 HTTP 状态码，连接失败时为 -1 */
    public Response(T body, int code, String message) {
        this.body = body;
        this.code = code;
        this.message = message;
    }

    public T body() {
        return body;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }
}
