/*
 * ListView adapter for income and expense records, one item_resume_record row each showing the
 * formatted createtime and money. The sign is fixed for the whole adapter by the constructor's
 * type, not chosen per record.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.ui.dream.domain.ResumeRecord;
import com.calnobex.admin.sheyipaiapp.utils.DisplayUtils;

import java.util.ArrayList;

/**
 * 收支记录：时间 + 金额（type 1 支出记 -，0 收入记 +）
 */
public class ResumeRecordAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ResumeRecord.Data> records;
    /**
     * 1 marks an expense list; every other value is shown as income.
     */
    private int type;

    public ResumeRecordAdapter(Context context, ArrayList<ResumeRecord.Data> records, int type) {
        this.context = context;
        this.records = records;
        this.type = type;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is passed in. Both text fields are
        // rewritten on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_resume_record, parent, false);
        }
        ResumeRecord.Data data = records.get(position);
        ((TextView) convertView.findViewById(R.id.tv_resume_time)).setText(DisplayUtils.formatTime(data.createtime));
        ((TextView) convertView.findViewById(R.id.tv_resume_money)).setText((type == 1 ? "-" : "+") + DisplayUtils.formatPrice(data.money));
        return convertView;
    }
}
