/*
 * Shows a full-screen prize notice whose picture calls the caller's PrizeClickListener.onClose
 * when tapped. The content is built in onCreate, which the Dialog runs the first time it is shown,
 * so setImageResId has to be called before that for the image to appear. A tap does not dismiss
 * the dialog by itself; closing is left to the listener.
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
 * 描述:中奖提示对话框
 */

public class PrizeDialog extends Dialog implements View.OnClickListener{

    /**
     * The hosting activity supplies the window manager used for sizing and the resources used for
     * the image.
     */
    private Activity activity;
    private ImageView imageView;

    private PrizeClickListener clickListener;

    //图片
    private int imageResId;


    public PrizeDialog(Activity context) {
        super(context, R.style.customer_dialog);
        activity=context;
    }

    public PrizeDialog(Activity context, int themeResId) {
        super(context, themeResId);
        activity=context;
    }

    protected PrizeDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        activity=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置自定义view
        WindowManager windowManager =activity.getWindowManager();
        // Reads the default display's full width and height in pixels to size the content.
        Display display = windowManager.getDefaultDisplay();
        //设置dialog的宽高为屏幕的宽高
        int width=display.getWidth();
        int height=display.getHeight();
        // Applied to the content view so it fills the screen, for example 1080 by 1920 on such a
        // display.
        ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(width, height);
        View contentView= LayoutInflater.from(activity).inflate(R.layout.dialog_prize, null);
        setContentView(contentView, params);
        // Order matters: views are found before listeners are bound and before loadImage writes to
        // imageView.
        initViews();
        bindListeners();
        loadImage();
    }

    private void initViews() {
        imageView=(ImageView)findViewById(R.id.iv_img);
    }

    private void bindListeners() {
        imageView.setOnClickListener(this);
    }

    private void loadImage(){
        // Zero means no image was set, so the layout's own drawable stays in place.
        if(imageResId!=0){
            imageView.setImageDrawable(activity.getResources().getDrawable(imageResId));
        }
    }



    /**
     * Read only in onCreate, so a value set after the first show is not applied.
     */
    public void setImageResId(int resId){
        imageResId=resId;
    }

    /**
     * Alias that forwards to setClickListener.
     */
    public void setOnPrizeClickListener(PrizeClickListener listener) { setClickListener(listener); }

    public void setClickListener(PrizeClickListener listener){
        clickListener=listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_img:
                // Without a listener, a tap on the image does nothing.
                if(clickListener!=null){
                    clickListener.onClose();
                }
                break;
            default:
                break;
        }
    }



    public interface PrizeClickListener{



        void onClose();

    }

}
