// Stand-in for the Aliyun OSS SDK's com.alibaba.sdk.android.oss.ClientConfiguration (obfuscated setters; plain data).
package com.alibaba.sdk.android.oss;

public class ClientConfiguration {
    private int maxConcurrentRequest;
    private int socketTimeout;
    private int connectionTimeout;
    private int maxErrorRetry;

    /** 混淆名：setMaxConcurrentRequest */
    public void a(int maxConcurrentRequest) {
        this.maxConcurrentRequest = maxConcurrentRequest;
    }

    /** 混淆名：setSocketTimeout（毫秒） */
    public void b(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    /** 混淆名：setConnectionTimeout（毫秒） */
    public void c(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    /** 混淆名：setMaxErrorRetry */
    public void d(int maxErrorRetry) {
        this.maxErrorRetry = maxErrorRetry;
    }
}
