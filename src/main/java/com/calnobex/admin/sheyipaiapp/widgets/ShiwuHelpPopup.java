/*
 * Shows a full-screen help popup with four item rows and a divider view, all reporting to one
 * caller-supplied click listener that tells them apart by view id. A touch listener closes the
 * popup when a finger lifts above the call section's top edge and swallows every other touch on
 * the background. The transparent background together with focusability lets Back and outside
 * touches close it.
 */
package com.calnobex.admin.sheyipaiapp.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.calnobex.admin.sheyipaiapp.R;

/**
 * 帮助菜单的popup
 */
public class ShiwuHelpPopup extends PopupWindow {

    public View contentView;
    private final View divider;
    private final LinearLayout item1Layout,item2Layout,item3Layout,item4Layout;


    public ShiwuHelpPopup(Activity context, View.OnClickListener listener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popwindow_shiwuhelp, null);
        item1Layout = (LinearLayout) contentView.findViewById(R.id.ll_1);
        item2Layout = (LinearLayout) contentView.findViewById(R.id.ll_2);
        item3Layout = (LinearLayout) contentView.findViewById(R.id.ll_3);
        item4Layout=(LinearLayout)contentView.findViewById(R.id.ll_4);
        divider=contentView.findViewById(R.id.v2);
        item1Layout.setOnClickListener(listener);
        item2Layout.setOnClickListener(listener);
        item3Layout.setOnClickListener(listener);
        item4Layout.setOnClickListener(listener);
        // The divider is clickable too, so the caller's listener can receive its id as well.
        divider.setOnClickListener(listener);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Covers the screen so that the transparent area above the menu can catch taps.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.PopupAnimation);
        // A transparent background drawable lets the focusable popup respond to Back and outside
        // touches.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The call section's top is looked up on every touch, relative to the content
                // view.
                int headerY = contentView.findViewById(R.id.ll_call).getTop();

                int selectedY = (int) event.getY();
                // Only a lift above that edge dismisses: with the section's top at 900, releasing
                // at y = 300 closes the popup, while releasing at 950 keeps it open.
                if (event.getAction() == MotionEvent.ACTION_UP && selectedY < headerY) {
                    dismiss();
                }
                // Consumes every background touch, including those below the edge that do not
                // dismiss.
                return true;
            }
        });
    }

}
