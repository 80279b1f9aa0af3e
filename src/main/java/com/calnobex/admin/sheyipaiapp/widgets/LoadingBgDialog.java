/*
 * Shows a title-less loading dialog with a progress bar and a message, inflated from the
 * background loading layout. Each constructor runs initView to build the content, and the message
 * setters write straight into the inflated text view. onKeyDown is overridden so the Dialog's own
 * key handling is skipped. show and dismiss check isShowing first, so repeated or unbalanced calls
 * do nothing.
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
public class LoadingBgDialog extends Dialog {

    private ProgressBar progressBar;
    private TextView messageView;
    private Context context;
    private LayoutInflater inflater;
    private String message;

    /**
     * Applies the shared dialog style; create and the themed constructor give the same result when
     * passed that style.
     */
    public LoadingBgDialog(@NonNull Context context) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        initView();
    }

    public LoadingBgDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView();
    }

    protected LoadingBgDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initView();
    }

    public static LoadingBgDialog create(Context context) {
        return new LoadingBgDialog(context, R.style.MyDialogStyle);

    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        return false;
    }

    /**
     * 设置文字
     */
    public void setMessage(String message) {
        // Alias that forwards to setMessageText.
        setMessageText(message);
    }

    /**
     * 设置文字
     */
    public void setMessageText(String message) {
        // messageView is assigned by initView during construction; the check only covers a layout
        // without that id.
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    @Override
    public void show() {
        // A repeated show while visible does nothing.
        if (!isShowing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // Lets callers dismiss without first checking whether the dialog is open.
        if (isShowing()) {
            super.dismiss();
        }
    }

    private void initView() {
        // Has to run before setContentView, or the platform refuses the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_loading_bg, null);
        progressBar = (ProgressBar) view.findViewById(R.id.loading_pb);
        messageView = (TextView) view.findViewById(R.id.loading_text);
        setContentView(view);
    }

}
