/*
 * Lists a user's dream records in a RecyclerView. It also owns the static bindRecord, which fills
 * one dream_item_allrecord row for this adapter and for the ListView adapters. A row shows either
 * progress (goodstate 1) or the drawn result, and its image area and join button open
 * DreamDetailActivity. For a drawn record won by the saved user, a function area also appears and
 * opens either the prize-claim screen or the prize-detail screen.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.ui.dream.domain.AllRecord;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.DreamDetailActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.DreamGetLuckActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.LuckDetailActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.LuckRecordActivity;
import com.calnobex.admin.sheyipaiapp.utils.DisplayUtils;
import com.calnobex.admin.sheyipaiapp.utils.SpUtils;

import java.util.ArrayList;

/**
 * 梦想记录列表（dream_item_allrecord）：进行中的显示进度，已开奖的显示中奖者。
 * 自己中奖的记录显示 rl_function，未领奖时点它去领奖，已领奖时点它查看物流。
 */
public class AllRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<AllRecord.Data> records;

    public AllRecordAdapter(Context context, ArrayList<AllRecord.Data> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is created.
        // bindRecord finds the views through itemView on each bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.dream_item_allrecord, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRecord(holder.itemView, records.get(position), position);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * 填一行 dream_item_allrecord（IngRecordAdapter/HadRecordAdapter 也用）
     */
    static void bindRecord(View row, final AllRecord.Data data, final int position) {
        final Context context = row.getContext();
        // orderPic holds comma-separated pictures and only the first is loaded. A value without
        // commas is loaded whole.
        DisplayUtils.loadImage(data.orderPic.split(",")[0], (ImageView) row.findViewById(R.id.iv_record_img));
        ((TextView) row.findViewById(R.id.tv_record_name)).setText(data.orderName);
        ((TextView) row.findViewById(R.id.tv_record_joinNum)).setText("" + data.buyAmount);
        //1 进行中 2 已开奖
        boolean ing = data.goodstate == 1;
        row.findViewById(R.id.rl_ing).setVisibility(ing ? View.VISIBLE : View.GONE);
        row.findViewById(R.id.rl_had).setVisibility(ing ? View.GONE : View.VISIBLE);
        ((TextView) row.findViewById(R.id.tv_record_state)).setText(ing ? "" : DisplayUtils.formatTime(data.winTime));
        ((TextView) row.findViewById(R.id.tv_record_hadJoinNum)).setText("" + (data.totalAmount - data.goodstock));
        ProgressBar rateBar = (ProgressBar) row.findViewById(R.id.pb_record_rate);
        rateBar.setMax(data.totalAmount);
        rateBar.setProgress(data.totalAmount - data.goodstock);
        ((TextView) row.findViewById(R.id.tv_record_winner)).setText(DisplayUtils.formatUserName(data.nickName, data.userId));
        ((TextView) row.findViewById(R.id.tv_record_joinNum2)).setText("" + data.buyAmount);
        // One listener serves both the image area and the join button. All listeners are set again
        // on every bind because rows are reused.
        View.OnClickListener detailListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DreamDetailActivity.class);
                intent.putExtra("goodsissueid", data.goodsissueId);
                context.startActivity(intent);
            }
        };
        row.findViewById(R.id.rl_1).setOnClickListener(detailListener);
        row.findViewById(R.id.tv_record_nowjoin).setOnClickListener(detailListener);
        //自己中奖的记录
        View functionLayout = row.findViewById(R.id.rl_function);
        // Shown only for drawn records whose userId equals the stored "userId". When no id is
        // stored, the comparison uses -1.
        functionLayout.setVisibility(!ing && data.userId == SpUtils.getInt(context, "userId", -1) ? View.VISIBLE : View.GONE);
        functionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The two branches put the record under different extra keys, EXTRA_RECORD and
                // luckRecordKey. Only the claim screen also receives the row position.
                if (data.acceptGoods == 1) {//已领奖：查看物流
                    intent = new Intent(context, LuckDetailActivity.class);
                    intent.putExtra(LuckRecordActivity.EXTRA_RECORD, data);
                } else {//去领奖
                    intent = new Intent(context, DreamGetLuckActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra(LuckRecordActivity.luckRecordKey, data);
                }
                context.startActivity(intent);
            }
        });
    }
}
