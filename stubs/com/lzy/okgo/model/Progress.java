// 替身：OkGo 3.x 的下载进度 com.lzy.okgo.model.Progress。
package com.lzy.okgo.model;

public class Progress {
    /** 0..1 */
    public float fraction;
    public long currentSize;
    /** Content-Length，未知时为 -1 */
    public long totalSize;
}
