/*
 * Shows a RecyclerView list of appraisers, one item_appraiser_list row per
 * ChoseAppraiserActivity.AppraiserInfo, filling the name, intro, comment and score text. The
 * hosting Context is also the click listener: the constructor casts it to
 * OnAppraiserClickListener, and every bound row passes its clicks to that listener with the row's
 * current adapter position. The list is held by reference, so changes the caller makes later show
 * up after a notify call.
 */
package com.calnobex.admin.sheyipaiapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.ui.identify.ChoseAppraiserActivity;

import java.util.ArrayList;

/**
 * 选择鉴定师列表；点击回调给 context（必须实现 OnAppraiserClickListener）
 */
public class AppraiserListAdapter extends RecyclerView.Adapter<AppraiserListAdapter.AppraiserHolder> {
    private Context context;
    private ArrayList<ChoseAppraiserActivity.AppraiserInfo> appraisers;
    private OnAppraiserClickListener listener;

    public AppraiserListAdapter(Context context, ArrayList<ChoseAppraiserActivity.AppraiserInfo> appraisers) {
        this.context = context;
        this.appraisers = appraisers;
        // The cast happens once, at construction. A Context that does not implement
        // OnAppraiserClickListener fails here with a ClassCastException, not on the first click.
        this.listener = (OnAppraiserClickListener) context;
    }

    public interface OnAppraiserClickListener {
        void onAppraiserClick(View view, int position);
    }

    @Override
    public AppraiserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppraiserHolder(LayoutInflater.from(context).inflate(R.layout.item_appraiser_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final AppraiserHolder holder, int position) {
        ChoseAppraiserActivity.AppraiserInfo info = appraisers.get(position);
        holder.nameText.setText(info.name);
        holder.introText.setText(info.intro);
        holder.commentText.setText(info.comment);
        holder.scoreText.setText(info.score);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not captured at bind time. A row
                // that has moved since binding still reports where it is now.
                listener.onAppraiserClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return appraisers.size();
    }

    class AppraiserHolder extends RecyclerView.ViewHolder {
        TextView nameText, introText, commentText, scoreText;

        AppraiserHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.tv_al_name);
            introText = (TextView) view.findViewById(R.id.tv_al_intro);
            commentText = (TextView) view.findViewById(R.id.tv_al_comment);
            scoreText = (TextView) view.findViewById(R.id.tv_al_score);
        }
    }
}
