/*
 * Fills a list of order announcements with one row per OrderShow.Data entry, each showing an
 * avatar, a display name, a line naming the kind of service ordered and a time field. getView
 * reuses a passed-in row when there is one. The row keeps its child views in an
 * OrderShowViewHolder stored as its tag, so the views are looked up only when a row is first
 * inflated. The list passed to the constructor is kept as the same object, not copied.
 */
package com.calnobex.admin.sheyipaiapp.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.nim.uikit.common.ui.imageview.CircleImageView;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.bean.OrderShow;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;

import java.util.ArrayList;

/**
 * 成交播报适配器
 */

public class OrderShowAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<OrderShow.Data> data;

    public OrderShowAdapter(Activity activity, ArrayList<OrderShow.Data> data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemData(position);
    }

    public OrderShow.Data getItemData(int position) {
        return data.get(position);
    }


    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id follows the slot rather than the entry when the list
        // changes.
        return position;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OrderShowViewHolder viewHolder;
        // A new row is inflated and its views cached in the tag only when there is no row to
        // reuse; otherwise the cached holder is read back from the tag.
        if (null == convertView) {
            viewHolder = new OrderShowViewHolder();
            convertView = View.inflate(activity, R.layout.item_ordershow, null);
            viewHolder.avatarImage = (CircleImageView) convertView.findViewById(R.id.cv_ordershow_icon);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_ordershow_name);
            viewHolder.desText = (TextView) convertView.findViewById(R.id.tv_ordershow_des);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_ordershow_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OrderShowViewHolder) convertView.getTag();
        }


            // A non-empty headUrl is loaded whether or not it contains "http"; an empty or null
            // one shows the default avatar.
            if(!TextUtils.isEmpty(data.get(position).headUrl)) {
                if(data.get(position).headUrl.contains("http")) {
                    CommonUtils.loadImage(data.get(position).headUrl, viewHolder.avatarImage);
                } else {
                    CommonUtils.loadImage("" + data.get(position).headUrl, viewHolder.avatarImage);
                }
            } else {
                viewHolder.avatarImage.setImageDrawable(activity.getResources().getDrawable(R.mipmap.head_portrait));
            }


            // Without a nickname the name falls back to the last four characters of userid, so
            // 1234567 is shown from "4567". Ids shorter than four characters pass an empty string
            // to formatText.
            if(!TextUtils.isEmpty(data.get(position).nickName)) {
                viewHolder.nameText.setText(CommonUtils.formatText(data.get(position).nickName));
            } else {
                if(("" + data.get(position).userid).length()>=4) {
                    viewHolder.nameText.setText("" + CommonUtils.formatText("" + ("" + data.get(position).userid).substring(("" + data.get(position).userid).length() - 4, ("" + data.get(position).userid).length())));
                }else {
                    viewHolder.nameText.setText(CommonUtils.formatText(""));
                }
            }

            // Types 1001, 201 and 301 set the online, physical and judicial service text; any
            // other type leaves the text the reused row already had.
            if(data.get(position).appraisaltype == 1001){
                viewHolder.desText.setText("下单了在线鉴定服务");
            }
            if(data.get(position).appraisaltype == 201){
                viewHolder.desText.setText("下单了实物鉴定服务");
            }
            if(data.get(position).appraisaltype == 301){
                viewHolder.desText.setText("下单了司法鉴定服务");
            }

        // The time field is cleared on every bind.
        viewHolder.timeText.setText("");

        return convertView;
    }


    /**
     * Caches one row's child views and is attached to the row as its tag.
     */
    class OrderShowViewHolder {
        CircleImageView avatarImage;
        TextView nameText;
        TextView desText;
        TextView timeText;
    }
}
