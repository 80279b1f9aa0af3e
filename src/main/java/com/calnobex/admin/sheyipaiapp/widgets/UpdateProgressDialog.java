/*
 * Shows a download progress bar with a percent label, and setDownloadProgress writes both. Every
 * touch is consumed, so taps neither reach the dialog's views nor cancel it from outside.
 */
package com.calnobex.admin.sheyipaiapp.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;

public class UpdateProgressDialog extends AlertDialog {
    private ProgressBar progressBar, secondaryProgress;
    private TextView messageView;
    private AnimationDrawable loadingAnim;
    private Context context;
    private LayoutInflater inflater;
    private String message;
    private TextView progressText;

    public UpdateProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    public UpdateProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected UpdateProgressDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        // The views are looked up only here, so they stay null until the dialog has been shown
        // once.
        initViews();
    }

    private void initViews() {
        progressBar = findViewById(R.id.update_progress);
        progressText = findViewById(R.id.tv_update);
    }

    /**
     * Calling this before the first show leaves progressBar null and throws. A progress of 42 sets
     * the bar to 42 and the label to "下载进度 42%".
     */
    public void setDownloadProgress(int progress) {
        progressBar.setProgress(progress);
        progressText.setText("下载进度 " + progress + "%");
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // Returning true without calling super stops touches reaching child views and blocks
        // cancel-on-outside-touch; keys still use normal dispatch.
        return true;
    }
}
