// Stand-in for the Aliyun OSS SDK's com.alibaba.sdk.android.oss.common.OSSLog.
package com.alibaba.sdk.android.oss.common;

public class OSSLog {
    /** 本地上传不写日志，不做什么 */
    public static void enableLog() {
    }
}
