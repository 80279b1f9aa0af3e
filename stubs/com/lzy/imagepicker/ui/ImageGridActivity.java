// 替身：lzy ImagePicker 的选图页 com.lzy.imagepicker.ui.ImageGridActivity。界面在代码里搭：
// 顶部“完成”按钮 + 设备图片的网格，点图勾选（最多 ImagePicker 的选择上限张），完成时返回 1004 与 "extra_result_items"。
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;

public class ImageGridActivity extends Activity {
    private final ArrayList<ImageItem> images = new ArrayList<>();
    /**
     * Starts empty on each launch; the library keeps the selection in the ImagePicker singleton
     * instead.
     */
    private final ArrayList<ImageItem> selected = new ArrayList<>();
    private Button confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No camera tile, folder list, preview or cropping, unlike the library's grid.
        loadImages();
        final int limit = ImagePicker.getInstance().getSelectLimit();
        final int size = getResources().getDisplayMetrics().widthPixels / 4;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        confirm = new Button(this);
        confirm.setOnClickListener(v -> {
            setResult(ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, selected));
            finish();
        });
        root.addView(confirm);
        GridView grid = new GridView(this);
        grid.setNumColumns(4);
        grid.setAdapter(new BaseAdapter() {
            public int getCount() {
                return images.size();
            }

            public Object getItem(int position) {
                return images.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView iv = convertView != null ? (ImageView) convertView : new ImageView(ImageGridActivity.this);
                iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setPadding(4, 4, 4, 4);
                ImageItem item = images.get(position);
                // 选中的格子加蓝底
                iv.setBackgroundColor(selected.contains(item) ? Color.BLUE : Color.TRANSPARENT);
                ImagePicker.getInstance().getImageLoader().displayImage(ImageGridActivity.this, item.path, iv, size, size);
                return iv;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            ImageItem item = images.get(position);
            if (selected.contains(item)) {
                selected.remove(item);
            } else if (selected.size() < limit) {
                selected.add(item);
            } else {
                Toast.makeText(this, "最多选择" + limit + "张", Toast.LENGTH_SHORT).show();
            }
            view.setBackgroundColor(selected.contains(item) ? Color.BLUE : Color.TRANSPARENT);
            showCount(limit);
        });
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        showCount(limit);
        setContentView(root);
    }

    private void showCount(int limit) {
        confirm.setText("完成(" + selected.size() + "/" + limit + ")");
        confirm.setEnabled(!selected.isEmpty());
    }

    /** 先查媒体库，查不到再扫 Pictures 与 DCIM 目录 */
    private void loadImages() {
        String[] columns = {MediaStore.Images.Media.DATA};
        try (Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                add(c.getString(0));
            }
        } catch (RuntimeException ignored) {
            // 没有媒体库时改为扫目录
        }
        if (images.isEmpty()) {
            scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
            scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        }
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            String type = URLConnection.guessContentTypeFromName(f.getName());
            if (f.isDirectory()) scan(f);
            else if (type != null && type.startsWith("image/")) add(f.getAbsolutePath());
        }
    }

    private void add(String path) {
        ImageItem item = new ImageItem();
        item.path = path;
        images.add(item);
    }
}
