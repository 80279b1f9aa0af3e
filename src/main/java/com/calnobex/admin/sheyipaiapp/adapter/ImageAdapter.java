/*
 * Backs a photo-picker grid that shows the chosen ImageItems plus a trailing add-photo tile while
 * fewer than maxCount are chosen. setImages copies the list and appends a blank ImageItem as that
 * tile, and getImages strips it off again. Each ImageViewHolder stores either its position or -1
 * for the tile, so the ImageClickListener can tell a photo click from an add click.
 */
package com.calnobex.admin.sheyipaiapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.calnobex.admin.sheyipaiapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>描述：照片选择适配器</p>
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<ImageItem> images;

    private ImageClickListener listener;
    private int maxCount;
    private boolean hasAddButton;

    public void setOnItemClickListener(ImageClickListener listener) {
        this.listener = listener;
    }


    public void setImages(List<ImageItem> list) {
        images = new ArrayList<>(list);
        // getItemCount already counts the copied list here. With maxCount 9 and 3 photos the tile
        // is added, giving 4 items; with 9 photos no tile is added. An empty list gets only the
        // tile, and maxCount 0 never gets one.
        if (getItemCount() < maxCount) {
            images.add(new ImageItem());
            hasAddButton = true;
        } else {
            hasAddButton = false;
        }
        notifyDataSetChanged();
    }
    public List<ImageItem> getImages() {
        // Only the placeholder is dropped, and a new list is returned. When there is no tile, the
        // adapter's own list is handed back.
        if (hasAddButton)
            return new ArrayList<>(images.subList(0, images.size() - 1));
        else
            return images;
    }

    public ImageAdapter(Context context, List<ImageItem> images, int maxCount) {
        this.context = context;
        // maxCount and inflater must be set before setImages runs, because it compares against
        // maxCount.
        this.maxCount = maxCount;
        this.inflater = LayoutInflater.from(context);
        setImages(images);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(inflater.inflate(R.layout.item_identigy_onepic, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageView;
        private int position;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_img);
        }

        public void bind(int position) {
            itemView.setOnClickListener(this);
            ImageItem item = images.get(position);
            if (hasAddButton && position == getItemCount() - 1) {
                imageView.setImageResource(R.mipmap.uploadphoto);
                // -1 tells the listener this is the add tile rather than a photo.
                this.position = -1;
            } else {
                // The Context is cast to Activity here, so the adapter must be built with an
                // Activity.
                ImagePicker.getInstance().getImageLoader().displayImage((Activity) context, item.path, imageView, 0, 0);
                this.position = position;
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) listener.onItemClick(v, position);
        }

    }

    public interface ImageClickListener {
        void onItemClick(View view, int position);
    }
}
