// 替身：lzy ImagePicker 的图片条目 com.lzy.imagepicker.bean.ImageItem（经 Intent 以 Serializable 传递）。
package com.lzy.imagepicker.bean;

import java.io.Serializable;

/**
 * Equality is identity here; the library's ImageItem equals compares path and add time.
 */
public class ImageItem implements Serializable {
    /** 本地文件路径 */
    public String path;
}
