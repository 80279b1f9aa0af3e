/*
 * Adapts a list of strings into plain white TextView rows for a drop-down list, reusing recycled
 * rows.
 */
package com.calnobex.admin.sheyipaiapp.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 下拉菜单里的文字列表
 */
public class DropDownAdapter extends BaseAdapter {
    private Context context;
    private List<String> items;

    public DropDownAdapter(Context context, List<String> items) {
        this.context = context;
        // The list is kept by reference, not copied, so changes the caller makes appear once the
        // adapter is told the data changed.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they don't stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because every view this adapter hands out is a TextView created below.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            // 12dp converted to pixels, e.g. 36px at density 3.0. Padding and background are set
            // only on new rows, because recycled rows already have them.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            textView.setBackgroundColor(Color.WHITE);
        }
        textView.setText(items.get(position));
        return textView;
    }
}
