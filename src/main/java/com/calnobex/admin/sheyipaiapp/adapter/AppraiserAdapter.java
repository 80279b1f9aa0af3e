/*
 * Binds a list of Appraiser.Data entries to rows whose root view is a SlidingButtonView. The
 * adapter listens to every row's slider and remembers the row last reported through onMenuOpened.
 * When a different row starts sliding, it closes that remembered row, so at most one recorded menu
 * stays open. Taps on the select text, avatar and level badge are passed to the hosting Context,
 * which must implement OnItemOperationListener. Edit mode is a flag read only while binding, so
 * rows must be rebound after setEditMode before it takes effect.
 */
package com.calnobex.admin.sheyipaiapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.bean.Appraiser;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.widgets.SlidingButtonView;

import java.util.ArrayList;
import java.util.List;

public class AppraiserAdapter extends RecyclerView.Adapter implements SlidingButtonView.OnSlideListener {
    /**
     * The constructor replaces this with the caller's list and keeps that same object, so the
     * caller's later changes show up once the adapter is notified.
     */
    private List<Appraiser.Data> appraisers = new ArrayList<>();
    /**
     * The row last reported through onMenuOpened, or null when none is recorded; closeOpenedMenu
     * clears it.
     */
    private SlidingButtonView slidingView = null;
    private OnItemOperationListener listener;
    boolean isEditMode = false;
    Context context;


    public AppraiserAdapter(Context context, ArrayList<Appraiser.Data> appraisers) {
        this.context = context;
        this.appraisers = appraisers;
        // The Context must implement OnItemOperationListener, otherwise this cast throws
        // ClassCastException.
        this.listener = (OnItemOperationListener) context;
    }

    /**
     * 接口回调
     */
    public interface OnItemOperationListener {
        void onItemSelectClick(View view, int position);
        void onItemContentClick(View view, int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_appraiser, parent, false);
        return new AppraiserViewHolder(view);
    }

    /**
     * 编辑模式
     * @param isEditMode 是否处于编辑模式
     */
    public void setEditMode(boolean isEditMode){
        // Only stored here; rows already on screen keep their slider state until they are rebound,
        // for example by notifyDataSetChanged.
        this.isEditMode = isEditMode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AppraiserViewHolder viewHolder = (AppraiserViewHolder) holder;
        // Registering the adapter on every row lets onSlidingStart see a slide on any row and
        // close another row's open menu.
        viewHolder.slidingButton.setSlidingButtonListener(this);
        CommonUtils.loadImage(appraisers.get(position).appraiserPic,viewHolder.iconImage);
        viewHolder.nameText.setText(appraisers.get(position).appraiserName);
        viewHolder.gradeText.setText(CommonUtils.formatScore(appraisers.get(position).serviceStar) + "");
        viewHolder.starView.setStarMark((float) appraisers.get(position).serviceStar);
        // Shows the price text up to its first dot, so text such as "150.0" is displayed as "150".
        viewHolder.priceText.setText((String.valueOf(appraisers.get(position).appraiserPrice).substring(0,String.valueOf(appraisers.get(position).appraiserPrice).indexOf("."))));

        //级别
        if(appraisers.get(position).appraiserLevel == 0){
            viewHolder.levelImage.setImageResource(R.mipmap.a_gemmologist_ordinary);
        } else if(appraisers.get(position).appraiserLevel == 1){
            viewHolder.levelImage.setImageResource(R.mipmap.a_gemmologist_senior);
        } else if(appraisers.get(position).appraiserLevel == 2){
            viewHolder.levelImage.setImageResource(R.mipmap.a_gemmologist_expert);
        } else if(appraisers.get(position).appraiserLevel == 3){
            viewHolder.levelImage.setImageResource(R.mipmap.a_gemmologist_star);
        }

        //专业资格
        viewHolder.qualificationIcon1.setVisibility(View.GONE);
        viewHolder.qualificationIcon2.setVisibility(View.GONE);
        viewHolder.qualificationIcon3.setVisibility(View.GONE);
        String[] qualificationTypes = appraisers.get(position).qualificationType.split(",");
        for (int i = 0; i < qualificationTypes.length; i++) {
            if(qualificationTypes[i].equals("1")){
                viewHolder.qualificationIcon1.setVisibility(View.VISIBLE);
            } else if (qualificationTypes[i].equals("2")){
                viewHolder.qualificationIcon2.setVisibility(View.VISIBLE);
            } else if (qualificationTypes[i].equals("3")){
                viewHolder.qualificationIcon3.setVisibility(View.VISIBLE);
            }
        }

        //描述
        String appraiserType = appraisers.get(position).appraiserType;
        if(appraiserType.contains("1")){
            appraiserType = appraiserType.replace("1","");
        }
        if(appraiserType.contains("2")){
            appraiserType = appraiserType.replace("2","");
        }
        if(appraiserType.contains("3")){
            appraiserType = appraiserType.replace("3","");
        }
        if(appraiserType.contains("4")){
            appraiserType = appraiserType.replace("4","");
        }
        if(appraiserType.contains("5")){
            appraiserType = appraiserType.replace("5","");
        }
        if(appraiserType.contains("6")){
            appraiserType = appraiserType.replace("6","");
        }
        viewHolder.typeText.setText(""+appraiserType);



        //宽度
        viewHolder.contentLayout.getLayoutParams().width = CommonUtils.getScreenWidth(context);

        //点击事件
        viewHolder.selectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at tap time rather than using the bound one, so it still
                // matches the row if rows have moved since binding.
                int position = holder.getLayoutPosition();
                listener.onItemSelectClick(v, position);
            }
        });

        /**
         * 点击评估师头像或级别
         */
        viewHolder.iconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when this row was bound.
                listener.onItemContentClick(v,position);
            }
        });

        viewHolder.levelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemContentClick(v,position);
            }
        });

        //编辑模式下禁止滑动
        if(isEditMode){
            viewHolder.slidingButton.restoreContent();
            viewHolder.slidingButton.setCanTouch(false);
        } else {
            viewHolder.slidingButton.restoreMenu();
            viewHolder.slidingButton.setCanTouch(true);
        }

    }

    @Override
    public int getItemCount() {
        return appraisers.size();
    }

    @Override
    public void onMenuOpened(View view) {
        // The cast assumes the reported view is a SlidingButtonView.
        slidingView = (SlidingButtonView) view;
    }

    @Override
    public void onSlidingStart(SlidingButtonView view) {
        // Closes the recorded menu only when a different row starts sliding; sliding the row that
        // is already open leaves it alone.
        if(hasOpenedMenu() && slidingView != view){
            closeOpenedMenu();
        }
    }

    /**
     * Needs a recorded row, because slidingView is dereferenced here; check hasOpenedMenu first.
     */
    public void closeOpenedMenu() {
        slidingView.restoreMenu();
        slidingView = null;
    }

    public Boolean hasOpenedMenu(){
        if(slidingView != null){
            return true;
        }else {
            return false;
        }
    }

}
