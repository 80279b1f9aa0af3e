/*
 * Shows a modal loading dialog with no title, holding a progress bar and a message text from an
 * inflated layout. Each constructor runs initView, so the views exist as soon as the object does.
 * show and dismiss are guarded so repeated calls do nothing instead of showing or dismissing
 * twice.
 */
package com.calnobex.admin.sheyipaiapp.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;

public class LoadingDialog extends Dialog {
    private Context context;
    private LayoutInflater inflater;
    private ProgressBar loadingProgress;
    private AnimationDrawable loadingAnimation;
    private TextView loadingText;
    private String message;

    public LoadingDialog(Context context) {
        // Uses the app's own dialog style, so create() and this constructor give the same result.
        super(context, R.style.MyDialogStyle);
        this.context = context;
        initView();
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView();
    }

    protected LoadingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initView();
    }

    /**
     * Equivalent to new LoadingDialog(context) with the default style passed in explicitly.
     */
    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context, R.style.MyDialogStyle);
    }

    /**
     * The message can be changed before or while the dialog is showing, because the text view
     * already exists.
     */
    public void setMessage(String message) {

        updateMessageText(message);
    }

    public void updateMessageText(String message) {
        // loadingText is null only if the layout has no view with that id. In that case the
        // message is silently ignored.
        if (null != this.loadingText) {
            this.loadingText.setGravity(Gravity.CENTER);
            this.loadingText.setText(message);
        }
    }

    @Override
    public void show() {
        // A second show() while the dialog is visible is a no-op.
        if (!isShowing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // Dismissing a dialog that is not showing is a no-op, so callers may dismiss
        // unconditionally.
        if (isShowing()) {
            super.dismiss();
        }
    }

    private void initView() {
        // Must come before setContentView, because a Dialog rejects feature requests once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.dialog_loading, null);
        loadingProgress = (ProgressBar) viewLayout.findViewById(R.id.loading_pb);
        loadingText = (TextView) viewLayout.findViewById(R.id.loading_text);
        setContentView(viewLayout);
    }
}
