/*
 * Turns TipDialog into a two-button confirm dialog. The setters pass the message, the button texts
 * and the body text through to TipDialog. Clicks go to one ConfirmListener: the confirm button
 * goes to onConfirm and every other view to onCancel. The listener's default methods let a caller
 * implement either the cancel/confirm pair or the left/right pair.
 */
package com.calnobex.admin.sheyipaiapp.widgets;

import android.content.Context;
import android.view.View;

import com.calnobex.admin.sheyipaiapp.R;

/**
 * 两个按钮的确认对话框，即 TipDialog：消息显示在标题处，左边按钮取消，右边按钮确认。
 * 文字要在第一次show()之前设置。
 */
public class ConfirmDialog2 extends TipDialog {
    private ConfirmListener listener;

    public ConfirmDialog2(Context context) {
        super(context);
    }

    // showContent 为 true 时才显示正文
    public ConfirmDialog2(Context context, boolean showContent) {
        super(context, showContent);
    }

    public void setMessage(String message) {
        setDialogTitle(message);
    }

    public void setButtonText(String left, String right) {
        // Both texts go to setButtonTexts in left, right order.
        setButtonTexts(left, right);
    }

    public void setButtons(String left, String right) {
        // Has the same effect as setButtonText.
        setButtonTexts(left, right);
    }

    // 右边按钮文字和正文
    public void setButtonAndContent(String right, String content) {
        // Passes null for the left text; what TipDialog does with null is decided there.
        setButtonTexts(null, right);
        setContent(content);
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public void setListener(ConfirmListener listener) {
        // Same as setConfirmListener; a later call from either method replaces the stored
        // listener.
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Only btn_confirm_dialog confirms; any other clicked view reports cancel.
            if (v.getId() == R.id.btn_confirm_dialog) {
                listener.onConfirm();
            } else {
                listener.onCancel();
            }
        }
    }

    /**
     * 调用方实现 onCancel/onConfirm 或 onLeftClick/onRightClick 其中一对
     */
    public interface ConfirmListener {
        /**
         * The defaults chain cancel to onLeftClick and confirm to onRightClick. Implementing only
         * the left/right pair therefore works, overriding onCancel/onConfirm bypasses that pair,
         * and with nothing overridden a click does nothing.
         */
        default void onCancel() {
            onLeftClick();
        }

        default void onConfirm() {
            onRightClick();
        }

        default void onLeftClick() {
        }

        default void onRightClick() {
        }
    }
}
