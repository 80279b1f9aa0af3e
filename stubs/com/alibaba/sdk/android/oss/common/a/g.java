// Stand-in for the Aliyun OSS SDK's obfuscated com.alibaba.sdk.android.oss.common.a.g
// = common.auth.OSSStsTokenCredentialProvider (STS credentials; the local bucket needs none).
package com.alibaba.sdk.android.oss.common.a;

public class g {
    private final String accessKeyId;
    private final String secretKeyId;
    private final String securityToken;

    public g(String accessKeyId, String secretKeyId, String securityToken) {
        this.accessKeyId = accessKeyId;
        this.secretKeyId = secretKeyId;
        this.securityToken = securityToken;
    }
}
