// 替身：lzy ImagePicker 的图片加载接口 com.lzy.imagepicker.loader.ImageLoader（应用以 Glide 实现）。
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
