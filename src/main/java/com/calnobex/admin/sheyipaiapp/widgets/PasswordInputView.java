/*
 * A numeric password field limited to six characters. When Back is released while the keyboard is
 * up, it tells a listener so the host can close its dialog.
 */
package com.calnobex.admin.sheyipaiapp.widgets;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 6位数字支付密码输入框；键盘打开时按返回键请宿主关闭弹窗
 */
public class PasswordInputView extends EditText {
    private OnCancelDialogListener cancelListener;

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter rejects typed or pasted characters beyond the sixth; setFilters
        // replaces any filters set in XML.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Acts only on ACTION_UP, so one Back press notifies once instead of twice, for down and
        // up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && cancelListener != null) {
            cancelListener.onCancelDialog();
        }
        // The event is not consumed here; the superclass result decides whether it goes on.
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnCancelDialogImp(OnCancelDialogListener listener) {
        cancelListener = listener;
    }

    public interface OnCancelDialogListener {
        void onCancelDialog();
    }
}
