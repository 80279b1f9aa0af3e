// Stand-in for the WeChat OpenSDK's com.tencent.mm.opensdk.openapi.IWXAPI (made by WXAPIFactory).
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** 发起请求（支付）；微信未安装时返回 false */
    boolean sendReq(BaseReq req);

    /** 把微信回调的 Intent 解析成 BaseResp 交给 handler.onResp */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
