/*
 * Shows a full-screen, focusable popup built from the countdown layout, with a transparent
 * background so that a back press or an outside touch dismisses it.
 */
package com.calnobex.admin.sheyipaiapp.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.calnobex.admin.sheyipaiapp.R;

//自定义PopupWindow
public class CountdownPopupWindow extends PopupWindow {
    /**
     * Public so that callers can look up and fill in views inside the inflated layout after
     * construction.
     */
    public View contentView;


    public CountdownPopupWindow (Activity context, View.OnClickListener itemsOnClick){
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popwindow_countdowntime, null);

        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable lets the popup take key input, so the back key reaches it and dismisses it.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.PopupAnimation);
        //实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        //点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
        this.setBackgroundDrawable(dw);
    }
}
