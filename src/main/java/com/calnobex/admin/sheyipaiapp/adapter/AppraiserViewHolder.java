/*
 * Holds the child views of one appraiser row, looked up once when the holder is created so that
 * AppraiserAdapter can fill them on every bind without searching again. The row's root view is
 * itself the SlidingButtonView, so the inflated row layout must have that type at its root. The
 * other fields are found by ID and cast, so each ID must exist in the row layout with the matching
 * view type. All fields are public and are assigned only in this constructor.
 */
package com.calnobex.admin.sheyipaiapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.widgets.SlidingButtonView;
import com.calnobex.admin.sheyipaiapp.widgets.StarView;

public class AppraiserViewHolder extends RecyclerView.ViewHolder {
    public TextView selectText;
    public RelativeLayout rootLayout;
    public RelativeLayout contentLayout;
    public SlidingButtonView slidingButton;
    public ImageView iconImage;
    public TextView nameText;
    public ImageView levelImage;
    public TextView gradeText;
    public StarView starView;
    public ImageView qualificationIcon1;
    public ImageView qualificationIcon2;
    public ImageView qualificationIcon3;
    public TextView priceText;
    public TextView typeText;

    public AppraiserViewHolder(View view) {
        super(view);
        selectText = (TextView) view.findViewById(R.id.tv_select);
        rootLayout = (RelativeLayout) view.findViewById(R.id.rl_all);
        contentLayout= (RelativeLayout) view.findViewById(R.id.layout_content);
        // The root is cast rather than looked up, because the adapter's slide handling works on
        // this same root view.
        slidingButton = (SlidingButtonView) view;
        iconImage= (ImageView) view.findViewById(R.id.iv_appraiser_icon);
        nameText= (TextView) view.findViewById(R.id.tv_appraiser_name);
        levelImage= (ImageView) view.findViewById(R.id.iv_appraiser_level);
        gradeText= (TextView) view.findViewById(R.id.tv_appraiser_grade);
        starView= (StarView) view.findViewById(R.id.sv_appraiser_star);
        qualificationIcon1= (ImageView) view.findViewById(R.id.iv_appraiser_qualificationType1);
        qualificationIcon2= (ImageView) view.findViewById(R.id.iv_appraiser_qualificationType2);
        qualificationIcon3= (ImageView) view.findViewById(R.id.iv_appraiser_qualificationType3);
        priceText= (TextView) view.findViewById(R.id.tv_appraiser_price);
        typeText= (TextView) view.findViewById(R.id.tv_desType);

    }
}
