package com.calnobex.admin.sheyipaiapp.utils;

import android.content.Context;

import com.lzy.okgo.request.PostRequest;

import java.util.Map;

/**
 * 梦想模块的请求入口：几个名字都是 RequestFactory.postWithSign 的带签名 POST。
 */
public class HttpUtils {

    public static PostRequest<String> buildRequest(Context c, String url, Map<String, String> params) {
        return RequestFactory.postWithSign(c, url, params);
    }

    public static PostRequest<String> createRequest(Context c, String url, Map<String, String> params) {
        return RequestFactory.postWithSign(c, url, params);
    }

    public static PostRequest<String> request(Context c, String url, Map<String, String> params) {
        return RequestFactory.postWithSign(c, url, params);
    }

    public static PostRequest<String> post(Context c, String url, Map<String, String> params) {
        return RequestFactory.postWithSign(c, url, params);
    }

    public static PostRequest<String> get(Context c, String url, Map<String, String> params) {
        return RequestFactory.postWithSign(c, url, params);
    }

    public static PostRequest<String> dreamRequest(Context c, String url, Map<String, String> params) {
        return RequestFactory.postWithSign(c, url, params);
    }

    public static PostRequest<String> postRequest(Context c, String url, Map<String, String> params) {
        return RequestFactory.postWithSign(c, url, params);
    }
}
