/*
 * Adapts Glide to two image-loading interfaces. One call loads a URL string into an ImageView
 * using the given Context; the other loads a local file path using an Activity.
 */
package com.calnobex.admin.sheyipaiapp.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.ninegrid.NineGridView;

import java.io.File;

public class GlideImageLoader implements ImageLoader, NineGridView.ImageLoader {


    @Override
    public void onDisplayImage(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public Bitmap getCacheImage(String url) {
        // No bitmap is kept here, so callers get null.
        return null;
    }

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // width and height are ignored; Glide sizes the load to the ImageView.
        Glide.with(activity).load(new File(path)).into(imageView);
    }

    @Override
    public void clearMemoryCache() {

    }
}
