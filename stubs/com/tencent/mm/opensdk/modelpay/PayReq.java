// Stand-in for the WeChat OpenSDK's com.tencent.mm.opensdk.modelpay.PayReq: a WeChat Pay request.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    /** 预支付订单号（API 替身里就是订单号） */
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
