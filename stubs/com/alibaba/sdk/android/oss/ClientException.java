// Stand-in for the Aliyun OSS SDK's com.alibaba.sdk.android.oss.ClientException: a local failure (here: file copy).
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {
    public ClientException(Throwable cause) {
        super(cause);
    }
}
