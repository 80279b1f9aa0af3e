// Stand-in for the Aliyun OSS SDK's obfuscated com.alibaba.sdk.android.oss.common.c = common.OSSLog.
package com.alibaba.sdk.android.oss.common;

public class c {
    /** 混淆名：enableLog()（本地上传不写日志，不做什么） */
    public static void a() {
    }
}
