// 替身：OkGo 3.x 的 com.lzy.okgo.callback.FileCallback：把响应体写进外部存储 Download 目录下的文件，
// 边写边报 downloadProgress；最后一次（currentSize == totalSize）在 onSuccess 之后报。
package com.lzy.okgo.callback;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileCallback extends Callback<File> {
    private final String destFileName;
    private Progress last;

    public FileCallback(String destFileName) {
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        File file = new File(dir, destFileName);
        Handler main = new Handler(Looper.getMainLooper());
        long total = response.body().contentLength(), current = 0;
        byte[] buf = new byte[8192];
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                current += n;
                if (current != total) {
                    final Progress p = progress(current, total);
                    // Posts a progress update after every buffer read. OkGo's own FileCallback
                    // limits these updates to one per refresh interval (OkGo.REFRESH_TIME).
                    main.post(() -> downloadProgress(p));
                }
            }
        }
        last = progress(current, current);
        return file;
    }

    private static Progress progress(long current, long total) {
        Progress p = new Progress();
        p.currentSize = current;
        p.totalSize = total;
        p.fraction = total > 0 ? (float) current / total : 0;
        return p;
    }

    /** 成功后补报最后一次进度 */
    @Override
    public void onFinish() {
        if (last != null) downloadProgress(last);
        last = null;
    }
}
