// Stand-in for the Aliyun OSS SDK's com.alibaba.sdk.android.oss.ClientConfiguration (plain data).
package com.alibaba.sdk.android.oss;

/**
 * Nothing reads these values; this stub's OSSClient applies no timeouts or retries.
 */
public class ClientConfiguration {
    private int maxConcurrentRequest;
    private int socketTimeout;
    private int connectionTimeout;
    private int maxErrorRetry;

    public void setMaxConcurrentRequest(int maxConcurrentRequest) {
        this.maxConcurrentRequest = maxConcurrentRequest;
    }

    /** 毫秒 */
    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    /** 毫秒 */
    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setMaxErrorRetry(int maxErrorRetry) {
        this.maxErrorRetry = maxErrorRetry;
    }
}
