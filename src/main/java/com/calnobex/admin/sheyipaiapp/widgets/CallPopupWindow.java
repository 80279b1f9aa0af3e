/*
 * Shows a full-screen, focusable popup built from an inflated layout, and routes taps on its close
 * icon and its identify text to one listener the caller passes in, so that listener must tell them
 * apart by view id. The transparent background lets a back press or an outside touch dismiss it. A
 * touch listener on the root view also dismisses the popup when a finger lifts above the top edge
 * of the info panel.
 */
package com.calnobex.admin.sheyipaiapp.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;

//自定义PopupWindow
public class CallPopupWindow extends PopupWindow {
    public View contentView;
    private final ImageView closeButton;
    private final TextView identifyButton;
    private final View dividerView;


    public CallPopupWindow(Activity context, View.OnClickListener itemsOnClick){
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent, so its root layout params are dropped and the
        // MATCH_PARENT size set below decides the size.
        contentView = inflater.inflate(R.layout.popwindow_callpop, null);
        closeButton = (ImageView) contentView.findViewById(R.id.iv_shiwuClose);
        identifyButton = (TextView) contentView.findViewById(R.id.tv_nowIdentify);
        dividerView = contentView.findViewById(R.id.v2);

        closeButton.setOnClickListener(itemsOnClick);
        identifyButton.setOnClickListener(itemsOnClick);

        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.PopupAnimation);
        //实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        //点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
        this.setBackgroundDrawable(dw);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                    // getTop is measured from the panel's parent while getY is measured from
                    // contentView, so the two match only while the panel sits directly inside
                    // contentView.
                    View panel = contentView.findViewById(R.id.ll_shiwuInfo);
                    int top = panel.getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < top) {
                            dismiss();
                        }
                    }
                    // Returning true consumes every touch that reaches the root. For example, with
                    // the panel top at 400, a lift at y=100 dismisses the popup and a lift at
                    // y=500 does not.
                    return true;
            }
        });
    }
}
