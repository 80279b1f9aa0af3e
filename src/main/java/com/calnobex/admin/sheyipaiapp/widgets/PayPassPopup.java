/*
 * Shows a full-width popup for entering a payment password, with a back area and a forgot-password
 * link that both report to a click listener supplied by the caller. The popup is focusable and
 * closes on outside touches. Pressing the keyboard's Done action in the password field dismisses
 * it. popupView and contentView are public and refer to the same inflated view.
 */
package com.calnobex.admin.sheyipaiapp.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;

/**
 * 输入支付密码的popup
 */
public class PayPassPopup extends PopupWindow {

    public View contentView, popupView;
    private final LinearLayout backLayout;
    private final TextView forgetPayView;
    private final PasswordInputView passwordInput;

    public PayPassPopup(Activity context, View.OnClickListener listener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both public fields point to the same inflated view.
        popupView = contentView = inflater.inflate(R.layout.popwindow_paypass, null);
        passwordInput = (PasswordInputView) contentView.findViewById(R.id.again_paypswd_pet);
        backLayout = (LinearLayout) contentView.findViewById(R.id.ll_payPassBack);
        forgetPayView=(TextView)contentView.findViewById(R.id.tv_forgetPayPass);
        // The caller's listener tells the back area and the forgot link apart by view id.
        backLayout.setOnClickListener(listener);
        forgetPayView.setOnClickListener(listener);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.PopupAnimation);
        // Works with setFocusable above so that touches outside the popup close it.
        setOutsideTouchable(true);
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isHandle=false;
                // Only IME_ACTION_DONE is consumed; other actions return false so the field's
                // default handling still runs.
                if(actionId==EditorInfo.IME_ACTION_DONE){
                    //当点击完成按钮时
                    dismiss();
                    isHandle=true;
                }
                return isHandle;
            }
        });
    }

}
