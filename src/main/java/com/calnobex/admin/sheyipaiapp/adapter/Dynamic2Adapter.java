/*
 * Binds a list of Dynamic.Data items to rows inflated from item_dynamic2, each showing the item's
 * title and an icon chosen by its newstype. The list passed in is kept by reference, not copied,
 * so the caller's later changes to it show after the adapter is notified. Row views are reused
 * through a holder stored in each view's tag.
 */
package com.calnobex.admin.sheyipaiapp.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.bean.Dynamic;

import java.util.ArrayList;

/**
 * 动态数据的适配器
 */
public class Dynamic2Adapter extends BaseAdapter {

	private ArrayList<Dynamic.Data> dynamics;
	private Activity activity;

	public Dynamic2Adapter(Activity activity, ArrayList<Dynamic.Data> dynamics) {
		this.activity = activity;
		this.dynamics = dynamics;
	}

	@Override
	public int getCount() {
		return dynamics.size();
	}

	@Override
	public Object getItem(int position) {
		return getDynamic(position);
	}

	public Dynamic.Data getDynamic(int position){
		return dynamics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Dynamic2ViewHolder dynamicViewHolder;
		// A null convertView means no recycled row is available, so the layout is inflated once
		// and its child views are cached in the tag; later calls reuse them.
		if (convertView == null) {
			dynamicViewHolder = new Dynamic2ViewHolder();
			convertView = View.inflate(activity, R.layout.item_dynamic2, null);
			dynamicViewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_dynamic_img);
			dynamicViewHolder.desText = (TextView) convertView.findViewById(R.id.tv_dynamic_des);
			convertView.setTag(dynamicViewHolder);
		} else {
			dynamicViewHolder = (Dynamic2ViewHolder) convertView.getTag();
		}
		dynamicViewHolder.desText.setText(dynamics.get(position).title);
		// A newstype of 1 shows the brand icon and 2 shows the team icon; for any other value no
		// image is set here.
		if (1 == dynamics.get(position).newstype) {
			dynamicViewHolder.imageView.setImageResource(R.mipmap.brand);
		} else if (2 == dynamics.get(position).newstype) {
			dynamicViewHolder.imageView.setImageResource(R.mipmap.team2);
		}

		return convertView;
	}

	class Dynamic2ViewHolder {
		ImageView imageView;
		TextView desText;
	}

}
