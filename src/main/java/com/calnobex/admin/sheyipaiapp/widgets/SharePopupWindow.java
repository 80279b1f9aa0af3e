/*
 * Builds a full-width bottom share sheet from one inflated layout. Every platform row gets the
 * same caller-supplied click listener, so the caller tells rows apart by view id. The exit text
 * dismisses the popup, and so does a touch released above the share panel. Focusable, with a
 * background drawable set, so the popup also receives outside touches and the back key.
 */
package com.calnobex.admin.sheyipaiapp.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;

public class SharePopupWindow extends PopupWindow {

    private final LinearLayout llWeixin;
    private final LinearLayout llFriends;
    private final LinearLayout llQq;
    private final LinearLayout llQzone;
    private final LinearLayout llSina;
    private final LinearLayout llCopy;
    private final LinearLayout llYixin;
    private final LinearLayout llYxFriends;
    private final TextView btnExit;
    /**
     * The same view handed to setContentView below, kept in a public field so callers can reach
     * the inflated layout.
     */
    public View contentView;

    public SharePopupWindow(final Activity context, View.OnClickListener platformListener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the root's layout params are not applied; width and
        // height are set on the popup below instead.
        contentView = inflater.inflate(R.layout.popwindow_umengshare, null);
        llWeixin = (LinearLayout) contentView.findViewById(R.id.ll_weixin);
        llFriends = (LinearLayout) contentView.findViewById(R.id.ll_friends);
        llQq = (LinearLayout) contentView.findViewById(R.id.ll_qq);
        llQzone = (LinearLayout) contentView.findViewById(R.id.ll_qzone);
        llSina = (LinearLayout) contentView.findViewById(R.id.ll_sina);
        llCopy = (LinearLayout) contentView.findViewById(R.id.ll_copy);
        llYixin = (LinearLayout) contentView.findViewById(R.id.ll_yixin);
        llYxFriends = (LinearLayout) contentView.findViewById(R.id.ll_yx_friends);
        btnExit = (TextView) contentView.findViewById(R.id.btn_popup_exit);
        // One listener serves all eight rows, including the copy row whether or not it is visible;
        // the listener must switch on v.getId().
        llWeixin.setOnClickListener(platformListener);
        llFriends.setOnClickListener(platformListener);
        llQq.setOnClickListener(platformListener);
        llQzone.setOnClickListener(platformListener);
        llSina.setOnClickListener(platformListener);
        llCopy.setOnClickListener(platformListener);
        llYixin.setOnClickListener(platformListener);
        llYxFriends.setOnClickListener(platformListener);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        this.setContentView(contentView);
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.PopupAnimation);
        // A non-null background drawable, together with setFocusable(true), is what lets the popup
        // react to touches outside it and to the back key.
        this.setBackgroundDrawable(new ColorDrawable(0x20000000));

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The panel's top is read on each touch, in contentView coordinates like
                // event.getY(). With a top of 600, a release at y 400 dismisses, while one at 700
                // lands inside the panel and does nothing.
                int top = contentView.findViewById(R.id.ll_share).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP && y < top) {
                    dismiss();
                }

                // Returning true consumes every touch on contentView, including those that do not
                // dismiss.
                return true;
            }
        });


    }

    /**
     * 是否能够复制
     *
     * @param type 0 不能
     *             1 能
     */
    public void setCopyVisibility(int type) {
        // Only a type of 1 changes anything, and it only shows the row. Type 0 or any other value
        // leaves the current visibility, so it does not hide a row already shown.
        if (type == 1) {
            llCopy.setVisibility(View.VISIBLE);
        }
    }
}
