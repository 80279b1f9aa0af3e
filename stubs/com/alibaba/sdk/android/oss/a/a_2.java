// Stand-in for the Aliyun OSS SDK's obfuscated com.alibaba.sdk.android.oss.a.a_2 = callback.OSSCompletedCallback.
package com.alibaba.sdk.android.oss.a;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

public interface a_2<T1, T2> {
    /** 混淆名：onSuccess(request, result) */
    void a(T1 request, T2 result);

    /** 混淆名：onFailure(request, clientException, serviceException) */
    void a(T1 request, ClientException clientException, ServiceException serviceException);
}
