/*
 * Wraps an array for WheelView: the count is its length, or 0 when it is null, and item text is
 * String.valueOf of each element.
 */
package com.calnobex.admin.sheyipaiapp.ui.identify.select_shengshiqu.kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * 数组数据的滚轮适配器
 */
public class ArrayWheelAdapter<T> {
    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    public String getItemText(int index) {
        return String.valueOf(items[index]);
    }
}
