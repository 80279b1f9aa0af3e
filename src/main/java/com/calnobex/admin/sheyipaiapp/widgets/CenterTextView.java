/*
 * A TextView that always centres its text, both horizontally and vertically.
 */
package com.calnobex.admin.sheyipaiapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 文字居中显示的TextView（对话框标题）
 */
public class CenterTextView extends TextView {

    public CenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after the superclass has applied the XML attributes, so this overrides any
        // android:gravity set in a layout.
        setGravity(Gravity.CENTER);
    }
}
