/*
 * Shows an app-update prompt whose title, description and size are held by setters and copied into
 * the layout in onCreate. The update button calls the listener's onConfirm and the close icon its
 * onCancel; neither dismisses the dialog. When forceUpdate is set, the close icon is hidden and
 * every key press broadcasts an "exitApp" intent instead of reaching the dialog.
 */
package com.calnobex.admin.sheyipaiapp.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;

public class UpdateDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView titleView, descView, sizeView;
    private Button updateButton;
    private UpdateDialogListener listener;
    private ImageView closeIcon, updateIcon;
    private String title, desc, size;
    private ScrollView descScroll;

    /**
     * bindData reads this once in onCreate to set the close icon, but onKeyDown reads it on every
     * key press, so a later change affects keys only.
     */
    private boolean forceUpdate;

    public UpdateDialog(Context context) {
        super(context, R.style.customer_dialog);
        this.context = context;
    }

    public UpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected UpdateDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        initViews();
        bindListeners();
        bindData();
    }

    private void initViews() {
        descView = findViewById(R.id.tv_update_desc);
        titleView = findViewById(R.id.tv_update_title);
        updateButton = findViewById(R.id.btn_update_now);
        sizeView = findViewById(R.id.tv_update_size);
        descScroll = findViewById(R.id.sl_update_info);
        closeIcon = findViewById(R.id.iv_update_close);
        // Hides the scroll bar on the description area while leaving it scrollable.
        descScroll.setVerticalScrollBarEnabled(false);
    }

    private void bindListeners() {
        updateButton.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
    }

    private void bindData() {
        // A null field keeps the text the layout declares for that view.
        if (desc != null) {
            descView.setText(desc);
        }
        if (title != null) {
            titleView.setText(title);
        }
        if (size != null) {
            sizeView.setText(size);
        }
        if (forceUpdate) {
            closeIcon.setVisibility(View.GONE);
        } else {
            closeIcon.setVisibility(View.VISIBLE);
        }
    }

    public void setUpdateTitle(String title) {
        this.title = title;
    }

    public void setUpdateDesc(String desc) {
        this.desc = desc;
    }

    public void setUpdateSize(String size) {
        this.size = size;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setListener(UpdateDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_update_now:
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            case R.id.iv_update_close:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (forceUpdate) {
            // The intent carries only the action string, so whatever receiver listens for it
            // decides what follows.
            context.sendBroadcast(new Intent("exitApp"));

            // Returning true consumes every key, not just back, so the dialog cannot be cancelled
            // from the keyboard while forced.
            return true;
        }
        // Without a forced update, the default handling lets the back key cancel the dialog.
        return super.onKeyDown(keyCode, event);
    }

    public interface UpdateDialogListener {
        void onConfirm();

        void onCancel();
    }
}
