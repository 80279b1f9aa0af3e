/*
 * WheelView passes the old and new item indexes each time scrolling moves its current item.
 */
package com.calnobex.admin.sheyipaiapp.ui.identify.select_shengshiqu.kankan.wheel.widget;

/**
 * 滚轮当前项改变的回调
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
