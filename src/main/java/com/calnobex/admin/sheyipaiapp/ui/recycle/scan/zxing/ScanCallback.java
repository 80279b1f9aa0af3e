package com.calnobex.admin.sheyipaiapp.ui.recycle.scan.zxing;

import android.os.Bundle;

import com.google.zxing.Result;

/**
 * Implemented by CommonScanActivity, which reads an optional "barcode_bitmap" byte array from the
 * bundle.
 */
public interface ScanCallback {
    /**
     * 返回扫描结果
     *
     * @param res 扫描的码的信息
     * @param bundle   相关参数
     * @see com.google.zxing.Result
     */
    void onScanResult(Result res, Bundle bundle);

    /**
     * 返回异常结果
     *
     * @param e 异常
     */
    void onScanError(Exception e);
}
