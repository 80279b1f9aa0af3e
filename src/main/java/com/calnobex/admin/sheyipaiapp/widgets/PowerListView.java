/*
 * A ListView that takes the full height of all its rows instead of a scrolling viewport, for use
 * inside a scrolling parent.
 */
package com.calnobex.admin.sheyipaiapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在可滚动页面里的ListView：测量出所有行的高度，整体展开不再自己滚动
 */
public class PowerListView extends ListView {

    public PowerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge limit lets ListView measure every row. The shift keeps the size
        // within a MeasureSpec's size bits, because the top two bits hold the mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
