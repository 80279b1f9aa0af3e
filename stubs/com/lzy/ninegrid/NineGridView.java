// 替身：lzy NineGridView（com.lzy.ninegrid.NineGridView），应用只实现它的图片加载接口。
package com.lzy.ninegrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Not a view and has no setImageLoader, unlike the library's NineGridView layout.
 */
public class NineGridView {
    public interface ImageLoader {
        void onDisplayImage(Context context, ImageView imageView, String url);

        Bitmap getCacheImage(String url);
    }
}
