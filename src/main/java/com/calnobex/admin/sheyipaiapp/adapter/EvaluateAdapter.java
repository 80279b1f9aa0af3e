/*
 * Fills evaluation rows from a list of AppraiserEvaluate.Data: avatar, nickname, formatted
 * creation time, optional comment text, and the service star score shown both as stars and as a
 * number. getView inflates item_evaluate only when no recycled view is given and keeps the child
 * views in a holder on the tag. It then rebinds every field from the item at that position.
 */
package com.calnobex.admin.sheyipaiapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.bean.AppraiserEvaluate;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.widgets.StarLinearLayout;

import java.util.ArrayList;

public class EvaluateAdapter extends BaseAdapter {

    private ArrayList<AppraiserEvaluate.Data> evaluates;
    private Context context;

    public EvaluateAdapter(Context context, ArrayList<AppraiserEvaluate.Data> evaluates) {
        this.context = context;
        this.evaluates = evaluates;
    }

    @Override
    public int getCount() {
        return evaluates.size();
    }

    @Override
    public Object getItem(int position) {
        return getEvaluate(position);
    }

    /**
     * Typed form of getItem; like it, this throws IndexOutOfBoundsException for a position outside
     * the list.
     */
    public AppraiserEvaluate.Data getEvaluate(int position){
        return evaluates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EvaluateViewHolder evaluateViewHolder;
        if (convertView == null) {
            evaluateViewHolder = new EvaluateViewHolder();
            convertView = View.inflate(context, R.layout.item_evaluate, null);
            evaluateViewHolder.headIcon = (ImageView) convertView.findViewById(R.id.cv_userIcon);
            evaluateViewHolder.nickName = (TextView) convertView.findViewById(R.id.tv_userName);
            evaluateViewHolder.createTime = (TextView) convertView.findViewById(R.id.tv_evaluate_time);
            evaluateViewHolder.evaluation = (TextView) convertView.findViewById(R.id.tv_des);
            evaluateViewHolder.gradeText = (TextView) convertView.findViewById(R.id.evaluate_grade);
            evaluateViewHolder.starRating = (StarLinearLayout) convertView.findViewById(R.id.evaluate_star);
            convertView.setTag(evaluateViewHolder);
        } else {
            evaluateViewHolder = (EvaluateViewHolder) convertView.getTag();
        }
        // The avatar is loaded only when headUrl is non-empty; both branches pass the same text to
        // CommonUtils.loadImage.
        if (!TextUtils.isEmpty(evaluates.get(position).headUrl)) {
            if(evaluates.get(position).headUrl.contains("http")){
                CommonUtils.loadImage(evaluates.get(position).headUrl,evaluateViewHolder.headIcon);
            }else {
                CommonUtils.loadImage(""+evaluates.get(position).headUrl,evaluateViewHolder.headIcon);
            }
        }
        // createTime goes through Long.valueOf before CommonUtils.formatDate turns it into display
        // text.
        evaluateViewHolder.createTime.setText(CommonUtils.formatDate(Long.valueOf(evaluates.get(position).createTime)));
        // Visibility is set in both branches because a recycled row may still be hidden or shown
        // from an earlier item; an empty or null comment collapses the line with GONE.
        if (!TextUtils.isEmpty(evaluates.get(position).evaluation)) {
            evaluateViewHolder.evaluation.setText(evaluates.get(position).evaluation);
            evaluateViewHolder.evaluation.setVisibility(View.VISIBLE);
        }else{
            evaluateViewHolder.evaluation.setVisibility(View.GONE);
        }
        // The same serviceStar value drives the star widget and, joined to an empty string, the
        // numeric label; for example, a value of 4 is passed to setScore and shown as the text
        // "4".
        evaluateViewHolder.starRating.setScore(evaluates.get(position).serviceStar);
        evaluateViewHolder.gradeText.setText(evaluates.get(position).serviceStar+"");
        evaluateViewHolder.nickName.setText(evaluates.get(position).nickName);
        return convertView;
    }

    class EvaluateViewHolder {
        ImageView headIcon;         //头像
        StarLinearLayout starRating;    //得分
        TextView gradeText;     //分数
        TextView createTime;    //时间
        TextView evaluation;     //评论
        TextView nickName;      //昵称
    }

}
