/*
 * Shows a wrap-sized popup menu with evaluate, delete and share entries, all reporting to one
 * click listener supplied by the caller, which tells them apart by view id. A touch listener on
 * the content closes the popup when a finger lifts above the info block in the layout.
 * setEvaluateVisibility lets the caller hide or show the evaluate entry.
 */
package com.calnobex.admin.sheyipaiapp.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;

/**
 * 更多操作的popup
 */
public class MoreMenuPopup extends PopupWindow {

    public View contentView;
    private final TextView evaluateView, deleteView,shareView;
    private final View divider;

    public MoreMenuPopup(Activity context, View.OnClickListener listener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popwindow_more, null);
        evaluateView = (TextView) contentView.findViewById(R.id.pop_more_evaluate);
        deleteView = (TextView) contentView.findViewById(R.id.pop_more_delete);
        shareView = (TextView)contentView.findViewById(R.id.pop_more_share);
        divider=contentView.findViewById(R.id.v2);
        // One listener serves all three entries, so the caller has to switch on the clicked view's
        // id.
        evaluateView.setOnClickListener(listener);
        deleteView.setOnClickListener(listener);
        shareView.setOnClickListener(listener);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, together with the background set below, lets the popup take Back presses and
        // close on outside touches.
        setFocusable(true);
        setAnimationStyle(R.style.PopupAnimation);

        // A fully transparent background; PopupWindow needs a background drawable for outside
        // touches and Back to dismiss it.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The info block's top is looked up on every touch, relative to the content view,
                // so it follows the current layout.
                int headerY = contentView.findViewById(R.id.ll_shiwuInfo).getTop();

                int selectedY = (int) event.getY();
                // Only a lift above that edge dismisses: with the block's top at 120, releasing at
                // y = 40 closes the popup, while releasing at 150 does not.
                if (event.getAction() == MotionEvent.ACTION_UP && selectedY < headerY) {
                    dismiss();
                }
                // Consumes every touch that reaches the content background; touches an entry
                // handles itself never get here.
                return true;
            }
        });

    }

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    public void setEvaluateVisibility(int visibility) {
        evaluateView.setVisibility(visibility);
    }
}
