/*
 * Shows a confirm dialog whose icon, title, body text and two button labels are stored by setters.
 * They are copied into the views once onCreate inflates the layout, so setters called after the
 * first show do not update the screen. Button clicks are routed by view id to the listener's
 * onCancel or onConfirm. Neither path dismisses the dialog, which leaves that to the listener.
 * Whether the body shows is fixed by the showContent flag passed at construction.
 */
package com.calnobex.admin.sheyipaiapp.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;

public class TipDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView titleView, contentView;
    private Button exitButton, confirmButton;
    private TipDialogListener listener;
    private String title, exitText, confirmText, content;
    /**
     * Only the two-argument constructor sets this; the other constructors leave it false, which
     * hides the body text.
     */
    private boolean showContent;


    /**
     * 0 means no icon; bindData then keeps whatever image the layout declares.
     */
    private int iconRes;
    private ImageView icon;

    public TipDialog(Context context) {
        super(context, R.style.customer_dialog);
        this.context = context;
    }

    public TipDialog(Context context,boolean showContent) {
        super(context, R.style.customer_dialog);
        this.context = context;
        this.showContent = showContent;

    }
    public TipDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected TipDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tip);
        initViews();
        bindListeners();
        bindData();
    }

    private void initViews() {
        icon = (ImageView) findViewById(R.id.imageView1);
        // The layout's title view must be a CenterTextView, or this cast throws.
        titleView = (CenterTextView) findViewById(R.id.title);
        contentView = findViewById(R.id.content);
        exitButton = findViewById(R.id.btn_exit_dialog);
        confirmButton = findViewById(R.id.btn_confirm_dialog);
    }

    private void bindListeners() {
        exitButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void bindData() {
        if (iconRes!=0){
            icon.setImageDrawable(context.getResources().getDrawable(iconRes));
        }
        if (title != null) {
            titleView.setText(title);
        }
        // Button labels are set even when null, which clears the layout's own text if
        // setButtonTexts was never called.
        if (exitButton != null) {
            exitButton.setText(exitText);
        }
        if (confirmButton != null) {
            confirmButton.setText(confirmText);
        }
        if (contentView!=null){
            contentView.setText(content);
        }
        // The body text is filled in above even when this hides it, so showContent alone decides
        // what the user sees.
        if (showContent){
            contentView.setVisibility(View.VISIBLE);
        }else{
            contentView.setVisibility(View.GONE);
        }

    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

    public void setButtonTexts(String exitText, String confirmText) {
        this.exitText = exitText;
        this.confirmText = confirmText;
    }
    /**
     * Same as setButtonTexts, kept as a second name.
     */
    public void setButtonText(String exitText, String confirmText) { setButtonTexts(exitText, confirmText); }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }
    /**
     * Same as setListener, kept as a second name.
     */
    public void setTipDialogListener(TipDialogListener listener) { setListener(listener); }

    public void setListener(TipDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons register this listener, so only their ids arrive here; a null
        // listener makes both clicks do nothing.
        switch (v.getId()) {
            case R.id.btn_exit_dialog:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.btn_confirm_dialog:
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
        }
    }

    public interface TipDialogListener {
        void onCancel();

        void onConfirm();
    }
}
