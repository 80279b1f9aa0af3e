/*
 * Shows a full-screen review dialog with a close icon and a review picture. A tap on the picture
 * calls the listener's onConfirm, and a tap on the close icon calls onClose. onCreate, which runs
 * on the first show, inflates the layout, finds both views, binds this class as their click
 * handler and applies the image id if one was set. A dialog shown without a listener ignores both
 * taps.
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
 * 描述:评价对话框
 */

public class ReviewDialog extends Dialog implements View.OnClickListener{

    /**
     * Provides the window manager for sizing and the resources for the picture.
     */
    private Activity activity;
    private ImageView closeView,reviewView;

    private ReviewClickListener clickListener;

    //标题
    private String title;
    //图片
    private int imageResId;


    public ReviewDialog(Activity context) {
        super(context, R.style.customer_dialog);
        activity=context;
    }

    public ReviewDialog(Activity context, int themeResId) {
        super(context, themeResId);
        activity=context;
    }

    protected ReviewDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        activity=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置自定义view
        WindowManager windowManager =activity.getWindowManager();
        // Width and height come from the default display in pixels, so the content spans the whole
        // screen.
        Display display = windowManager.getDefaultDisplay();
        //设置dialog的宽高为屏幕的宽高
        int width=display.getWidth();
        int height=display.getHeight();
        ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(width, height);
        View contentView= LayoutInflater.from(activity).inflate(R.layout.dialog_review, null);
        setContentView(contentView, params);
        // initViews must run before bindListeners and loadImage, which both use the views it
        // assigns.
        initViews();
        bindListeners();
        loadImage();
    }

    private void initViews() {
        closeView=(ImageView)findViewById(R.id.iv_closeMore);
        reviewView=(ImageView)findViewById(R.id.iv_review);
    }

    private void bindListeners() {
        closeView.setOnClickListener(this);
        reviewView.setOnClickListener(this);
    }

    private void loadImage(){
        // A zero id leaves the picture defined in the layout untouched.
        if(imageResId!=0){
            reviewView.setImageDrawable(activity.getResources().getDrawable(imageResId));
        }
    }

    public void setTitle(String text){
        title=text;
    }

    public void setImageResId(int resId){
        // Read only during onCreate, so it must be set before the dialog is first shown.
        imageResId=resId;
    }

    public void setClickListener(ReviewClickListener listener){
        clickListener=listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The review picture acts as the confirm action.
            case R.id.iv_review:
                if(clickListener!=null){
                    clickListener.onConfirm();
                }
                break;
            // The close icon maps to onClose, which by default forwards to onCancel.
            case R.id.iv_closeMore:
                if(clickListener!=null){
                    clickListener.onClose();
                }
                break;
            default:
                break;
        }
    }



    public interface ReviewClickListener{
        // 实现者用 onClose 或 onCancel 接关闭：onClose 默认转给 onCancel
        default void onClose() { onCancel(); }
        /**
         * Does nothing by default, so an implementer that overrides neither close method ignores
         * the close tap.
         */
        default void onCancel() { }

        /**
         * The sole abstract method, which allows a lambda implementation.
         */
        void onConfirm();
    }

}
