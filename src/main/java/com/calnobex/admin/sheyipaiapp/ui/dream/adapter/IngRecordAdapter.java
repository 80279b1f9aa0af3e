/*
 * ListView adapter for ongoing dream records. It holds the caller's list and fills each
 * dream_item_allrecord row with AllRecordAdapter.bindRecord.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.ui.dream.domain.AllRecord;

import java.util.ArrayList;

/**
 * 进行中的梦想记录（ListView），一行同 AllRecordAdapter
 */
public class IngRecordAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<AllRecord.Data> records;

    public IngRecordAdapter(Context context, ArrayList<AllRecord.Data> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each row is inflated only once and then recycled. bindRecord rewrites every field and
        // listener, so no stale values from an old record remain.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dream_item_allrecord, parent, false);
        }
        AllRecordAdapter.bindRecord(convertView, records.get(position), position);
        return convertView;
    }
}
