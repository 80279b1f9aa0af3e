/*
 * Builds OkGo POST requests for String responses, tagged with the Context so they can be cancelled
 * by that tag. Each carries a sign header derived from the same params map that is sent as the
 * form body.
 */
package com.calnobex.admin.sheyipaiapp.utils;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;

import java.util.Map;

public class RequestFactory {
    public static PostRequest<String> postWithSign(Context context, String url, Map<String, String> params) {

        return OkGo.<String>post(url)
                .tag(context)
                .headers("sign", CommonUtils.getSign(params))
                .headers("systemCode", "Android-1.0.8")
                .params(params);
    }

    /**
     * Differs from postWithSign only in computing sign with getSignV2.
     */
    public static PostRequest<String> postWithSignV2(Context context, String url, Map<String, String> params) {

        return OkGo.<String>post(url)
                .tag(context)
                .headers("sign", CommonUtils.getSignV2(params))
                .headers("systemCode", "Android-1.0.8")
                .params(params);
    }

}
