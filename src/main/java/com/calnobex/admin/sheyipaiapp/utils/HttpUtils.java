/*
 * Gives the dream module a signed POST by returning RequestFactory.postWithSign for the url and
 * parameters, ready to execute.
 */
package com.calnobex.admin.sheyipaiapp.utils;

import android.content.Context;

import com.lzy.okgo.request.PostRequest;

import java.util.Map;

/**
 * 梦想模块的请求入口：RequestFactory.postWithSign 的带签名 POST。
 */
public class HttpUtils {

    public static PostRequest<String> buildRequest(Context c, String url, Map<String, String> params) {
        return RequestFactory.postWithSign(c, url, params);
    }
}
