/*
 * Popup for picking a purchase quantity. It has minus and plus buttons, a number box, three preset
 * numbers, a maximum option and a pay button. It only inflates the layout and wires every control
 * to the caller's one click listener. Counting and paying are left to that listener. It dismisses
 * on back, through its background drawable, and when a touch is released above the panel.
 */
package com.calnobex.admin.sheyipaiapp.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;

//自定义PopupWindow
public class BuyNumPopup extends PopupWindow {
    /**
     * Public so callers can find and update the inflated views.
     */
    public View contentView;
    private final LinearLayout reduceLayout;
    private final EditText numberInput;
    private final LinearLayout plusLayout;
    private final TextView presetText1;
    private final TextView presetText2;
    private final TextView presetText3;
    private final TextView presetMaxText;
    private final TextView payButton;


    /**
     * Full-width popup with height set to its content. The background is black at alpha 0x20,
     * about 12.5%. Every control, including the input box, reports to the same listener, which
     * must tell them apart by view id.
     */
    public BuyNumPopup (Activity context, View.OnClickListener itemsOnClick){
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's layout size is ignored and the popup's own width
        // and height apply.
        contentView = inflater.inflate(R.layout.popwindow_getnum, null);
        reduceLayout = (LinearLayout) contentView.findViewById(R.id.ll_getNum_reduce);
        numberInput = (EditText) contentView.findViewById(R.id.tv_getNum_num);
        //限制数量输入字数为10
        InputFilter textFilter = new InputFilter.LengthFilter(10);
        // setFilters replaces any filters set in the layout, so the 10-character limit is the only
        // one left.
        numberInput.setFilters(new InputFilter[]{textFilter});

        plusLayout = (LinearLayout) contentView.findViewById(R.id.ll_getNum_plus);
        presetText1 = (TextView)contentView.findViewById(R.id.tv_getNum_1);
        presetText2 = (TextView)contentView.findViewById(R.id.tv_getNum_2);
        presetText3 = (TextView)contentView.findViewById(R.id.tv_getNum_3);
        presetMaxText = (TextView)contentView.findViewById(R.id.tv_getNum_zui);

        payButton = (TextView)contentView.findViewById(R.id.tv_turnPay);

        payButton.setOnClickListener(itemsOnClick);
        reduceLayout.setOnClickListener(itemsOnClick);

        presetText1.setOnClickListener(itemsOnClick);
        presetText2.setOnClickListener(itemsOnClick);
        presetText3.setOnClickListener(itemsOnClick);
        presetMaxText.setOnClickListener(itemsOnClick);

        plusLayout.setOnClickListener(itemsOnClick);
        numberInput.setOnClickListener(itemsOnClick);

        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Wrap-content height keeps the window to the panel's size instead of the whole screen.
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the number box take keyboard input.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.PopupAnimation);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x20000000);
        //点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
        this.setBackgroundDrawable(dw);
        // A release above the top of R.id.ll_add_popup dismisses. This compares against
        // coordinates in contentView, so the panel must be a direct child. Returning true consumes
        // every touch on the background.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                    // The panel is looked up on every touch.
                    View panel = contentView.findViewById(R.id.ll_add_popup);
                    int top = panel.getTop();
                    int y = (int) event.getY();
                    // Only a release decides dismissal, so dragging from the panel out to the
                    // background and letting go there still closes the popup. With the panel top
                    // at 600 px, a release at y 450 dismisses and one at y 700 does not.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < top) {
                            dismiss();
                        }
                    }
                    return true;
            }
        });
    }
}
