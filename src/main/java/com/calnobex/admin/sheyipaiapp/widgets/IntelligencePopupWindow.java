/*
 * Shows a full-screen, focusable popup built from an inflated layout, with a transparent
 * background so that a back press or an outside touch dismisses it. A touch listener on the root
 * dismisses the popup when a finger lifts above the top edge of the inner panel, and consumes
 * every touch on the root.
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
import android.widget.PopupWindow;

import com.calnobex.admin.sheyipaiapp.R;

//自定义PopupWindow
public class IntelligencePopupWindow extends PopupWindow {
    public View contentView;


    public IntelligencePopupWindow (Activity context){
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the size set below decides how large the popup is.
        contentView = inflater.inflate(R.layout.popwindow_intelligence, null);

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
                // The panel is looked up on every touch, and its getTop is relative to its parent.
                // The comparison with getY holds only while that parent is contentView.
                View panel = contentView.findViewById(R.id.ll_call_pop);
                int top = panel.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        dismiss();
                    }
                }
                // Touches below the panel top are consumed without dismissing the popup, so they
                // never reach views behind it.
                return true;
            }
        });
    }
}
