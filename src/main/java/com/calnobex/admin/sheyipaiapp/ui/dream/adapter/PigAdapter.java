/*
 * Shows gold pig cards in a RecyclerView, each with an image, its pigdesc, its pigcost and a buy
 * button. The images come from a separate list of resource ids that is cycled over the cards. The
 * buy button opens DreamPayActivity2 with the pig's id, its cost as a string and the isBuyPig
 * flag.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.ui.dream.domain.PigList;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.DreamPayActivity2;

import java.util.List;

/**
 * 金猪卡片；点购买进入支付页（pigType=pigid，amount=pigcost，isBuyPig=true）
 */
public class PigAdapter extends RecyclerView.Adapter<PigAdapter.PigHolder> {
    private List<PigList.Data> pigs;
    private List<Integer> imageIds;
    private Context context;

    public PigAdapter(List<PigList.Data> pigs, List<Integer> imageIds, Context context) {
        this.pigs = pigs;
        this.imageIds = imageIds;
        this.context = context;
    }

    @Override
    public PigHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PigHolder(LayoutInflater.from(context).inflate(R.layout.item_pig, parent, false));
    }

    @Override
    public void onBindViewHolder(PigHolder holder, int position) {
        final PigList.Data pig = pigs.get(position);
        // Images repeat by modulo: with 5 pigs and 3 images, pigs 3 and 4 use images 0 and 1. An
        // empty imageIds list throws ArithmeticException.
        holder.pigImage.setImageResource(imageIds.get(position % imageIds.size()));
        holder.nameText.setText(pig.pigdesc);
        // Concatenating with an empty string turns pigcost into text.
        holder.costText.setText("" + pig.pigcost);
        holder.buyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DreamPayActivity2.class);
                intent.putExtra("pigType", pig.pigid);
                // amount is sent as a String, while pigType keeps pigid's own type, so the pay
                // screen must read each extra with the matching getter.
                intent.putExtra("amount", "" + pig.pigcost);
                intent.putExtra("isBuyPig", true);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return pigs.size();
    }

    class PigHolder extends RecyclerView.ViewHolder {
        ImageView pigImage;
        TextView nameText, costText, buyText;

        PigHolder(View view) {
            super(view);
            pigImage = (ImageView) view.findViewById(R.id.iv_pig_img);
            nameText = (TextView) view.findViewById(R.id.tv_pig_name);
            costText = (TextView) view.findViewById(R.id.tv_pig_cost);
            buyText = (TextView) view.findViewById(R.id.tv_pig_buy);
        }
    }
}
