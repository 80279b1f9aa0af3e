// 替身：lzy ImagePicker 的 com.lzy.imagepicker.view.CropImageView，应用只用到裁剪框形状枚举。
package com.lzy.imagepicker.view;

/**
 * Not a View here, only the Style enum; the library's CropImageView is an ImageView subclass.
 */
public class CropImageView {
    public enum Style {RECTANGLE, CIRCLE}
}
