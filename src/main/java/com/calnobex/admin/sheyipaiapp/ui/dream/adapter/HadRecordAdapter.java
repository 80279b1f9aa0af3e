/*
 * ListView adapter for drawn dream records. It adds nothing to IngRecordAdapter, so its rows bind
 * through AllRecordAdapter.bindRecord.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.adapter;

import android.content.Context;

import com.calnobex.admin.sheyipaiapp.ui.dream.domain.AllRecord;

import java.util.ArrayList;

/**
 * 已开奖的梦想记录（ListView），一行同 AllRecordAdapter（按 goodstate 显示中奖者）
 */
public class HadRecordAdapter extends IngRecordAdapter {

    public HadRecordAdapter(Context context, ArrayList<AllRecord.Data> records) {
        super(context, records);
    }
}
