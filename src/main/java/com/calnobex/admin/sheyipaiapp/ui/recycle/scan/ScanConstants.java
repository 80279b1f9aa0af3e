/*
 * Holds shared intent keys and scan-mode flags. MODE_ALL (768) equals MODE_QR (256) plus
 * MODE_BARCODE (512), which means it combines both flag bits.
 */
package com.calnobex.admin.sheyipaiapp.ui.recycle.scan;

public interface ScanConstants {
    /**
     * 扫描类型key
     */
    static final String KEY_TYPE = "type";
    /**
     * 无
     */
    public final static int MODE_NONE = 0;
    /**
     * 单选
     */
    public final static int MODE_SINGLE = 1;
    /**
     * 扫描二维码key
     */
    public final static String KEY_SCAN_MODE = "ScanMode";
    /**
     * 扫描二维码
     */
    public final static int MODE_QR = 256;
    /**
     * 扫描条形码
     */
    public final static int MODE_BARCODE = 512;
    /**
     * 扫描所有码
     */
    public final static int MODE_ALL = 768;

}
