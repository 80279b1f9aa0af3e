// 替身：lzy ImagePicker 的单例配置 com.lzy.imagepicker.ImagePicker。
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

    /** false 时只能选一张 */
    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    /** 替身不裁剪 */
    public void setCrop(boolean crop) {
    }

    /** 替身不拍照 */
    public void setShowCamera(boolean showCamera) {
    }

    /**
     * Ignored, since this stub never crops or saves a cropped image.
     */
    public void setSaveRectangle(boolean saveRectangle) {
    }

    /** 多选时最多选几张 */
    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public void setOutPutX(int outPutX) {
    }

    public void setOutPutY(int outPutY) {
    }

    public void setFocusWidth(int focusWidth) {
    }

    public void setFocusHeight(int focusHeight) {
    }

    /** 本次最多能选几张：单选为 1 */
    public int getSelectLimit() {
        // The library's getSelectLimit returns the set limit even in single mode; this stub
        // answers 1 then.
        return multiMode ? selectLimit : 1;
    }
}
