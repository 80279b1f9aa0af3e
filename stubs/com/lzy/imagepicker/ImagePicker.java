// 替身：lzy ImagePicker 的单例配置 com.lzy.imagepicker.ImagePicker。应用调用的是混淆后的单字母 setter，逐个注明含义。
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.view.CropImageView;

public class ImagePicker {
    /** ImageGridActivity 返回选中的图片 */
    public static final int RESULT_CODE_ITEMS = 1004;
    /** ImagePreviewDelActivity 返回删剩的图片 */
    public static final int RESULT_CODE_BACK = 1005;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    public static final String EXTRA_IMAGE_ITEMS = "extra_image_items";
    public static final String EXTRA_SELECTED_IMAGE_POSITION = "selected_image_position";

    private static final ImagePicker INSTANCE = new ImagePicker();
    private ImageLoader imageLoader;
    private boolean multiMode = true;
    private int selectLimit = 9;

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /** 裁剪框形状（替身不裁剪） */
    public void setStyle(CropImageView.Style style) {
    }

    /** a(boolean) = setMultiMode：false 时只能选一张 */
    public void a(boolean multiMode) {
        this.multiMode = multiMode;
    }

    /** b(boolean) = setCrop（替身不裁剪） */
    public void b(boolean crop) {
    }

    /** c(boolean) = setShowCamera（替身不拍照） */
    public void c(boolean showCamera) {
    }

    /** d(boolean) = setSaveRectangle */
    public void d(boolean saveRectangle) {
    }

    /** a(int) = setSelectLimit：多选时最多选几张 */
    public void a(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    /** b(int) = setOutPutX */
    public void b(int outPutX) {
    }

    /** c(int) = setOutPutY */
    public void c(int outPutY) {
    }

    /** d(int) = setFocusWidth */
    public void d(int focusWidth) {
    }

    /** e(int) = setFocusHeight */
    public void e(int focusHeight) {
    }

    /** 本次最多能选几张：单选为 1 */
    public int getSelectLimit() {
        return multiMode ? selectLimit : 1;
    }
}
