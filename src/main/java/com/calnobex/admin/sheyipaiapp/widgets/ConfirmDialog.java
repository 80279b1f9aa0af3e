/*
 * Routes the clicks of a RedPackageDialog to a two-method listener. A click on the image view
 * confirms and any other click cancels.
 */
package com.calnobex.admin.sheyipaiapp.widgets;

import android.app.Activity;
import android.view.View;

import com.calnobex.admin.sheyipaiapp.R;

/**
 * 图片提示对话框，即 RedPackageDialog：点图片为确认，点关闭为取消
 */
public class ConfirmDialog extends RedPackageDialog {
    private ConfirmDialogListener listener;

    public ConfirmDialog(Activity context) {
        super(context);
    }

    // 在第一次show()之前调用
    public void setImageResource(int resId) {
        // The resource id is handed to RedPackageDialog, which decides when the image is applied.
        setImageResId(resId);
    }

    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks are ignored here.
        if (listener != null) {
            // Only iv_img confirms; every other view id is reported as cancel.
            if (v.getId() == R.id.iv_img) {
                listener.onConfirm();
            } else {
                listener.onCancel();
            }
        }
    }

    public interface ConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }
}
