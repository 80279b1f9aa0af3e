// Stand-in for the Aliyun OSS SDK's obfuscated com.alibaba.sdk.android.oss.a.b = callback.OSSProgressCallback.
package com.alibaba.sdk.android.oss.a;

public interface b<T> {
    /** 混淆名：onProgress(request, currentSize, totalSize) */
    void a(T request, long currentSize, long totalSize);
}
