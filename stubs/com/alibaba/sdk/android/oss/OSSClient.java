// Stand-in for the Aliyun OSS Android SDK client (com.alibaba.sdk.android.oss.OSSClient). There is no OSS here:
// asyncPutObject copies the file into the local bucket folder <cache dir>/oss/<bucket>/<objectKey>, reporting
// progress, and calls back on the main thread.
package com.alibaba.sdk.android.oss;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OSSClient {
    private final Context context;

    /**
     * Endpoint, credentials and configuration are ignored and nothing goes over the network,
     * unlike the OSS SDK.
     */
    public OSSClient(Context context, String endpoint, OSSStsTokenCredentialProvider credentialProvider, ClientConfiguration configuration) {
        this.context = context;
    }

    /** 异步上传；成功回调 onSuccess(request, result)，失败回调 onFailure(request, clientException, null) */
    public void asyncPutObject(final PutObjectRequest request, final OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            File source = new File(request.getUploadFilePath());
            File target = new File(context.getCacheDir(), "oss/" + request.getBucketName() + "/" + request.getObjectKey());
            target.getParentFile().mkdirs();
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    request.getProgressCallback().onProgress(request, done, source.length());
                }
                // Delivered on the main thread; the OSS SDK calls onSuccess and onFailure on its
                // own worker thread.
                main.post(() -> callback.onSuccess(request, new PutObjectResult()));
            } catch (IOException e) {
                main.post(() -> callback.onFailure(request, new ClientException(e), null));
            }
        }).start();
    }
}
