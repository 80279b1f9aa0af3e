// Stand-in for the Aliyun OSS SDK's com.alibaba.sdk.android.oss.model.PutObjectResult: a finished upload.
package com.alibaba.sdk.android.oss.model;

/**
 * Empty: no ETag or server callback body, unlike the OSS SDK's PutObjectResult.
 */
public class PutObjectResult {
}
