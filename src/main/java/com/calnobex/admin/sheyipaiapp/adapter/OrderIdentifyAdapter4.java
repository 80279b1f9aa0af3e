/*
 * Shows a list of appraisal orders in a RecyclerView. Each row comes from one item layout that
 * holds both an online block and an offline block. onCreateViewHolder and onBindViewHolder forward
 * to createOrderViewHolder and bindOrder. The view holder looks up each row's views once, and
 * bindOrder then fills them from the order at the given index of the list passed to the
 * constructor. Tapping a row's info area opens the order detail screen for a logged-in user, or
 * the login screen otherwise.
 */
package com.calnobex.admin.sheyipaiapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.bean.GetOrderInfo;
import com.calnobex.admin.sheyipaiapp.ui.identify.OrderDetailActivity;
import com.calnobex.admin.sheyipaiapp.ui.own.LoginActivity;
import com.calnobex.admin.sheyipaiapp.ui.own.OwnActivity;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.widgets.MoreMenuPopup;

import java.util.ArrayList;

public class OrderIdentifyAdapter4 extends RecyclerView.Adapter {

    private Context context;
    /**
     * Backing list, used as given. getItemCount reports its size and bindOrder reads it by adapter
     * position, so any change to the list must be followed by a RecyclerView notify call to keep
     * the rows in step.
     */
    private ArrayList<GetOrderInfo.Data> orders;
    private MoreMenuPopup morePopup;
    private int position;

    public OrderIdentifyAdapter4(Context context, ArrayList<GetOrderInfo.Data> orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on every holder coming from onCreateViewHolder, which only ever builds
        // an OrderViewHolder.
        bindOrder((OrderViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOrderViewHolder(parent, viewType);
    }

    public OrderViewHolder createOrderViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout_* attributes on the item layout's root are
        // not applied, because there is no parent to build layout params from.
        View itemView = View.inflate(context, R.layout.item_orderidentify2, null);
        return new OrderViewHolder(itemView);
    }

    public void bindOrder(OrderViewHolder holder, int position) {
        final GetOrderInfo.Data order = orders.get(position);
        // Appraisal type 1001 shows the online block and hides the offline one; any other type
        // does the reverse. Both visibilities are set on every bind because a recycled row may
        // still show the previous order's choice.
        if (order.appraisaltype == 1001) {
            holder.rlOnline.setVisibility(View.VISIBLE);
            holder.rlShiwuandsifa.setVisibility(View.GONE);
        } else {
            holder.rlOnline.setVisibility(View.GONE);
            holder.rlShiwuandsifa.setVisibility(View.VISIBLE);
        }
        //订单类型
        holder.tvOrderType.setText(CommonUtils.getAppraisalTypeName(order.appraisaltype));
        //订单名字
        if (!TextUtils.isEmpty(order.ordername)) {
            // The same name fills both the offline title and the online brand view. When ordername
            // is empty neither view is touched, so a recycled row keeps its earlier text.
            holder.tvOrderName.setText(order.ordername);
            holder.tvOrderOnlineBrand.setText(order.ordername);
        }
        //预约次数
        holder.tvTotal.setText("" + order.buynum + "");
        //总价
        String total = "" + order.totalprice;
        // Cuts the text at the first dot without rounding, so a price whose text is "199.0" is
        // shown as "199", and "199.9" also becomes "199".
        total = total.substring(0, total.indexOf("."));
        holder.tvOrderMoney.setText("" + total);
        //线上鉴定品类
        holder.tvOrderOnlineCategory.setText(CommonUtils.getCategoryName(order.category));
        //图片
        if (!TextUtils.isEmpty(order.orderpic)) {
            // The picture is loaded into both the offline and the online image view; only one of
            // the two blocks is visible for a given type.
            if (order.orderpic.contains("http")) {
                CommonUtils.loadImage(order.orderpic, holder.ivOrderImg);
                CommonUtils.loadImage(order.orderpic, holder.ivOrderOnlineGoodsImg);
            } else {
                CommonUtils.loadImage("" + order.orderpic, holder.ivOrderImg);
                CommonUtils.loadImage("" + order.orderpic, holder.ivOrderOnlineGoodsImg);
            }
        }
        //鉴定状态
        holder.tvOrderState.setText(CommonUtils.getStateName(order.state));
        // State 1 shows the end time, and every other state shows the creation time.
        if (1 == order.state) {
            holder.tvOrderTimeshow.setText("" + CommonUtils.formatTime(order.endtime));
        } else {
            holder.tvOrderTimeshow.setText("" + CommonUtils.formatTime(order.createtime));
        }
        //订单号
        holder.tvOrderId.setText("" + order.orderid);
        //订单号
        holder.tvOrderOnlineId.setText("" + order.orderid);
        // For state 4 the divider and both contact rows are hidden.
        if (order.state == 4) {
            holder.divider2.setVisibility(View.GONE);
            holder.rlOnlineContact.setVisibility(View.GONE);
            holder.rlSoContact.setVisibility(View.GONE);
        }
        // A new listener is set on each bind and replaces the one from the row's previous order.
        // It captures the final local order, so a click acts on the order bound at that time.
        holder.rlInfoshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked when the row is clicked, not when it is bound.
                if (OwnActivity.isLoggedIn()) {
                    Intent intent = new Intent(context, OrderDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The order goes into the extras as a Serializable under "orderDetail",
                    // together with the int extra "state" set to 1.
                    bundle.putSerializable("orderDetail", order);
                    intent.putExtra("state", 1);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } else {
                    context.startActivity(new Intent(context, LoginActivity.class));
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * Looks up every child view once per inflated row, so bindOrder can fill the views without
     * searching the view tree again.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView tvOrderType, tvOrderState, tvOrderName, tvOrderId, tvOrderOnlineId, tvOrderTimeshow, tvOrderMoney, tvTotal, tvOrderContact, tvOrderOnlineCategory, tvOrderOnlineBrand, tvOrderOnlineMore, tvOrderReport, tvOrderReview, tvOrderOnlineComplaint;
        View divider2;
        ImageView ivOrderImg, ivResult, ivOrderOnlineGoodsImg;
        RelativeLayout rlSoContact, rlShiwuandsifa, rlOnline, rlOnlineContact, rlInfoshow;

        public OrderViewHolder(View itemView) {
            super(itemView);
            ivOrderImg = (ImageView) itemView.findViewById(R.id.iv_order_img);
            ivResult = (ImageView) itemView.findViewById(R.id.iv_result);
            tvOrderType = (TextView) itemView.findViewById(R.id.tv_order_type);
            tvOrderState = (TextView) itemView.findViewById(R.id.tv_order_state);
            tvOrderName = (TextView) itemView.findViewById(R.id.tv_order_name);
            tvOrderId = (TextView) itemView.findViewById(R.id.tv_order_id);
            tvOrderOnlineId = (TextView) itemView.findViewById(R.id.tv_order_online_Id);
            tvOrderTimeshow = (TextView) itemView.findViewById(R.id.tv_order_timeshow);
            tvOrderMoney = (TextView) itemView.findViewById(R.id.tv_order_money);
            tvTotal = (TextView) itemView.findViewById(R.id.tv_total);
            tvOrderContact = (TextView) itemView.findViewById(R.id.tv_order_contact);
            divider2 = itemView.findViewById(R.id.divider2);
            rlSoContact = (RelativeLayout) itemView.findViewById(R.id.rl_so_contact);
            rlShiwuandsifa = (RelativeLayout) itemView.findViewById(R.id.rl_shiwuandsifa);
            rlOnline = (RelativeLayout) itemView.findViewById(R.id.rl_online);
            ivOrderOnlineGoodsImg = (ImageView) itemView.findViewById(R.id.iv_order_online_goodsImg);
            tvOrderOnlineBrand = (TextView) itemView.findViewById(R.id.tv_order_online_brand);
            tvOrderOnlineCategory = (TextView) itemView.findViewById(R.id.tv_order_online_category);
            rlOnlineContact = (RelativeLayout) itemView.findViewById(R.id.rl_online_contact);
            tvOrderOnlineMore = (TextView) itemView.findViewById(R.id.tv_order_online_more);
            tvOrderReport = (TextView) itemView.findViewById(R.id.tv_order_report);
            tvOrderReview = (TextView) itemView.findViewById(R.id.tv_order_review);
            tvOrderOnlineComplaint = (TextView) itemView.findViewById(R.id.tv_order_online_complaint);
            rlInfoshow = (RelativeLayout) itemView.findViewById(R.id.rl_infoshow);
        }
    }
}
