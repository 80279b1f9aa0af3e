/*
 * Shows order rows in a RecyclerView and gives each row two actions: opening the order details
 * and, for some appraisal types, starting a customer-service chat. Both actions first check
 * OwnActivity.isLoggedIn and send the user to LoginActivity otherwise. The chat phone number is
 * read from preferences keyed by order id. If neither the preferences nor
 * PaySuccessActivity.fetchServicePhone provide one, a delayed message to the handler reads the
 * preference again and falls back to a default number.
 */
package com.calnobex.admin.sheyipaiapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.calnobex.admin.sheyipaiapp.ui.identify.PaySuccessActivity;
import com.calnobex.admin.sheyipaiapp.ui.message.session.ChatSessionHelper;
import com.calnobex.admin.sheyipaiapp.ui.own.LoginActivity;
import com.calnobex.admin.sheyipaiapp.ui.own.OwnActivity;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.calnobex.admin.sheyipaiapp.widgets.LoadingDialog;

import java.util.ArrayList;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder>{

    private ArrayList<GetOrderInfo.Data> orders;
    private Context context;

    /**
     * Created once per adapter with the given context; the handler dismisses it before starting a
     * delayed chat.
     */
    private final LoadingDialog loadingDialog;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the adapter.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    loadingDialog.dismiss();
                    // msg.obj carries the order id used as the preference key and msg.arg1 the
                    // appraisal type; when no number is stored under that id, the
                    // "DefaultAppraisalServicePhone" preference is used instead.
                    if(TextUtils.isEmpty(PrefsUtils.getString(context,(String)msg.obj,""))){
                        ChatSessionHelper.startSession(context, PrefsUtils.getString(context, "DefaultAppraisalServicePhone", ""), msg.arg1+"",null);
                    }else{
                        ChatSessionHelper.startSession(context, PrefsUtils.getString(context, (String)msg.obj, ""), msg.arg1+"",null);
                    }
                    break;
            }
        }
    };

    public OrderAdapter(Context context, ArrayList<GetOrderInfo.Data> orders){
        this.orders = orders;
        this.context = context;
        loadingDialog = new LoadingDialog(context);
    }
    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout_ attributes on the row's root are not applied
        // against the RecyclerView.
        View view = View.inflate(context, R.layout.item_orderidentify, null);
        return new OrderViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final OrderViewHolder holder, int position) {
      final GetOrderInfo.Data order = orders.get(position);
      holder.orderType.setText(CommonUtils.getAppraisalTypeName(order.appraisaltype));
      holder.orderName.setText(order.ordername+"");
      holder.orderNum.setText(order.buynum+"");
      holder.orderMoney.setText(order.totalprice+"");
      CommonUtils.loadImage(order.orderpic,holder.orderImage);
      holder.orderState.setText(CommonUtils.getStateName(order.state));
      // The view named orderId shows the order's formatted creation time.
      holder.orderId.setText(CommonUtils.formatTime(order.createtime)+"");

        // Listeners are set on every bind, so a recycled holder always acts on the order bound to
        // it most recently.
        holder.orderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(OwnActivity.isLoggedIn()){
                    Intent intent = new Intent(context, OrderDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The whole order is passed, serialized, under the "orderDetail" key.
                    bundle.putSerializable("orderDetail",order);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }else{
                    context.startActivity(new Intent(context, LoginActivity.class));
                }
            }
        });


      //仅这几种鉴定类型显示联系客服
        if (order.appraisaltype == 1 | order.appraisaltype == 11 | order.appraisaltype==101) {
            holder.orderContact.setVisibility(View.VISIBLE);
            holder.orderContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(OwnActivity.isLoggedIn()) {
                        // The number is looked up in order: the stored number for this order id,
                        // then fetchServicePhone, then after a delay the stored number again or
                        // the default.
                        if (TextUtils.isEmpty(PrefsUtils.getString(context, order.orderid, ""))) {
                            String phone = PaySuccessActivity.fetchServicePhone(order.orderid);
                            if(TextUtils.isEmpty(phone)){ //获取不到客服电话
                                Message msg = new Message();
                                msg.obj = order.orderid;
                                msg.what = 1;
                                msg.arg1 = order.appraisaltype;
                                // After 1500 ms, handleMessage case 1 reads the preferences again
                                // using the order id and appraisal type carried in the message.
                                handler.sendMessageDelayed(msg,1500);

                            }else{
                                ChatSessionHelper.startSession(context, phone, order.appraisaltype+"",null);
                            }
                        } else {
                            ChatSessionHelper.startSession(context, PrefsUtils.getString(context, order.orderid, ""), order.appraisaltype+"",null);
                        }
                    }else{
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                }
            });
        }else {
          holder.orderContact.setVisibility(View.GONE);
      }

    }

    @Override
    public int getItemCount() {
        return orders.size();
    }


    /**
     * Looks up the nine row views once per created holder.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {
        private TextView orderNum;
        private ImageView orderImage;
        private TextView orderType;
        private TextView orderState;
        private TextView orderName;
        private TextView orderId;
        private TextView orderMoney;
        private TextView orderContact;
        private RelativeLayout orderLayout;

        public OrderViewHolder(View itemView) {
            super(itemView);
            orderNum = ((TextView) itemView.findViewById(R.id.tv_order_num));
            orderImage = ((ImageView) itemView.findViewById(R.id.iv_order_img));
            orderType = ((TextView) itemView.findViewById(R.id.tv_order_type));
            orderState = ((TextView) itemView.findViewById(R.id.tv_order_state));
            orderName = ((TextView) itemView.findViewById(R.id.tv_order_name));
            orderId = ((TextView) itemView.findViewById(R.id.tv_order_id));
            orderMoney = ((TextView) itemView.findViewById(R.id.tv_order_money));
            orderContact = ((TextView) itemView.findViewById(R.id.tv_order_contact));
            // The whole row layout is the click target that opens the order details.
            orderLayout = ((RelativeLayout)itemView.findViewById(R.id.rl_shiwuandsifa));

        }


    }
}
