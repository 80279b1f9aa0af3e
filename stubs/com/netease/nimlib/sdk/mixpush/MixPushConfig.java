// Stand-in for the NetEase IM SDK's com.netease.nimlib.sdk.mixpush.MixPushConfig: Xiaomi push keys (plain data).
package com.netease.nimlib.sdk.mixpush;

public class MixPushConfig {
    public String xmAppId;
    public String xmAppKey;
    public String xmCertificateName;
}
