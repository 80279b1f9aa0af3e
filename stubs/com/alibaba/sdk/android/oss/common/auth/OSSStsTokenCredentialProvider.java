// Stand-in for the Aliyun OSS SDK's com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
// (STS credentials; the local bucket needs none).
package com.alibaba.sdk.android.oss.common.auth;

public class OSSStsTokenCredentialProvider {
    private final String accessKeyId;
    private final String secretKeyId;
    private final String securityToken;

    public OSSStsTokenCredentialProvider(String accessKeyId, String secretKeyId, String securityToken) {
        this.accessKeyId = accessKeyId;
        this.secretKeyId = secretKeyId;
        this.securityToken = securityToken;
    }
}
