/*
 * Shows a title-less loading dialog with a progress bar and a message text, inflated from the
 * plain loading layout. Every constructor calls initView, so the views exist as soon as the object
 * is built and the message can be set right away. Key presses are routed to an onKeyDown that
 * skips the Dialog's default handling. show and dismiss are guarded by isShowing, so extra calls
 * are harmless.
 */
package com.calnobex.admin.sheyipaiapp.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;

/**
 * 自定义dialog,  屏蔽手机返回键响应
 */
public class LoadingDialog2 extends Dialog {

    private ProgressBar progressBar;
    private TextView messageView;
    private Context context;
    private LayoutInflater inflater;
    private String message;

    /**
     * Uses the shared dialog style by default, the same style create passes to the themed
     * constructor.
     */
    public LoadingDialog2(@NonNull Context context) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        initView();
    }

    public LoadingDialog2(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView();
    }

    protected LoadingDialog2(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initView();
    }

    public static LoadingDialog2 create(Context context) {
        return new LoadingDialog2(context, R.style.MyDialogStyle);

    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        return false;
    }

    /**
     * 设置文字
     */
    public void setMessage(String message) {
        // Forwards to setMessageText.
        setMessageText(message);
    }

    /**
     * 设置文字
     */
    public void setMessageText(String message) {
        // The view is found during construction, so this is null only if the layout lacks the text
        // view's id.
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    @Override
    public void show() {
        // Skips showing a dialog that is already on screen.
        if (!isShowing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // Avoids calling dismiss on a dialog that is not open.
        if (isShowing()) {
            super.dismiss();
        }
    }

    private void initView() {
        // Window features must be requested before content is set, so this comes first in
        // initView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_loading, null);
        progressBar = (ProgressBar) view.findViewById(R.id.loading_pb);
        messageView = (TextView) view.findViewById(R.id.loading_text);
        setContentView(view);
    }

}
