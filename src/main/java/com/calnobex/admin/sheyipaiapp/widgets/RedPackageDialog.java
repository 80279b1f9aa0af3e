/*
 * Shows a full-screen red-package dialog with a close icon and a picture. A tap on the close icon
 * calls the listener's onClose and a tap on the picture calls onConfirm. The views are built in
 * onCreate when the dialog is first shown, so setImageResId or setImage has to be called before
 * then. The listener interface gives onClose a default that forwards to onCancel, so an
 * implementer has to write only onConfirm.
 */
package com.calnobex.admin.sheyipaiapp.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.calnobex.admin.sheyipaiapp.R;

/**
 * Acts as the click listener for its own close and picture views and dispatches by view id in
 * onClick.
 */
public class RedPackageDialog extends Dialog implements View.OnClickListener {

    /**
     * Supplies the window manager for sizing and the resources for loading the image.
     */
    private Activity activity;
    private ImageView closeView, imageView;

    private RedPackageClickListener clickListener;

    //标题
    private String title;
    //图片
    private int imageResId;


    public RedPackageDialog(Activity context) {
        super(context, R.style.customer_dialog);
        activity = context;
    }

    public RedPackageDialog(Activity context, int themeResId) {
        super(context, themeResId);
        activity = context;
    }

    protected RedPackageDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置自定义view
        WindowManager windowManager = activity.getWindowManager();
        // The default display's pixel width and height become the content size, making the dialog
        // cover the screen.
        Display display = windowManager.getDefaultDisplay();
        //设置dialog的宽高为屏幕的宽高
        int width = display.getWidth();
        int height = display.getHeight();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_redpackage, null);
        setContentView(contentView, params);
        // initViews has to run first, because bindListeners and loadImage both use the views it
        // finds.
        initViews();
        bindListeners();
        loadImage();
    }

    private void initViews() {
        closeView = (ImageView) findViewById(R.id.iv_close);
        imageView = (ImageView) findViewById(R.id.iv_img);
    }

    private void bindListeners() {
        closeView.setOnClickListener(this);
        imageView.setOnClickListener(this);
    }

    private void loadImage() {
        // Zero means no image id was given, so the layout's drawable is kept.
        if (imageResId != 0) {
            imageView.setImageDrawable(activity.getResources().getDrawable(imageResId));
        }
    }

    public void setTitle(String text) {
        title = text;
    }

    public void setImageResId(int resId) {
        // Only read in onCreate, so it takes effect only if set before the first show.
        imageResId = resId;
    }

    /**
     * Alias that forwards to setImageResId.
     */
    public void setImage(int resId) { setImageResId(resId); }

    public void setClickListener(RedPackageClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The close icon maps to onClose, which by default runs onCancel.
            case R.id.iv_close:
                if (clickListener != null) {
                    clickListener.onClose();
                }
                break;
            // A tap on the picture is the confirm action.
            case R.id.iv_img:
                if (clickListener != null) {
                    clickListener.onConfirm();
                }
                break;
            default:
                break;
        }
    }


    public interface RedPackageClickListener {
        // 实现者用 onClose 或 onCancel 接关闭：onClose 默认转给 onCancel
        default void onClose() { onCancel(); }
        /**
         * Empty default, so a listener that overrides neither close method ignores the close tap.
         */
        default void onCancel() { }

        /**
         * The only abstract method, so a lambda can implement this interface.
         */
        void onConfirm();
    }

}
