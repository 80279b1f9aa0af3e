/*
 * Binds recycle orders to rows that show the order id, price estimate, image and state text, with
 * actions that depend on the state. In state 0 a row offers a send action and a contact action.
 * The send action opens SendRecycleActivity while no courier number is set and WuLiuActivity once
 * one is. In any other state the row shows the final price and hides the contact area. The contact
 * and detail actions need a logged-in user and otherwise open LoginActivity. Contacting posts the
 * stored token to the server and opens a chat with each returned manager whose service is 2, with
 * one LoadingDialog shown around the request.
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

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.netease.nim.uikit.impl.customization.DefaultP2PSessionCustomization;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.bean.GetRecycleManagerInfo;
import com.calnobex.admin.sheyipaiapp.bean.GetRecycleOrderInfo;
import com.calnobex.admin.sheyipaiapp.ui.own.LoginActivity;
import com.calnobex.admin.sheyipaiapp.ui.own.OwnActivity;
import com.calnobex.admin.sheyipaiapp.ui.recycle.RecycleContactActivity;
import com.calnobex.admin.sheyipaiapp.ui.recycle.RecycleDetailActivity;
import com.calnobex.admin.sheyipaiapp.ui.recycle.SendRecycleActivity;
import com.calnobex.admin.sheyipaiapp.ui.recycle.WuLiuActivity;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.utils.GsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.calnobex.admin.sheyipaiapp.utils.RequestFactory;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.calnobex.admin.sheyipaiapp.widgets.LoadingDialog;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class RecycleOrderAdapter extends RecyclerView.Adapter{

    private ArrayList<GetRecycleOrderInfo.Data> orders;
    private Context context;
    /**
     * Created once with the constructor's Context and reused by every contact request.
     */
    private final LoadingDialog loadingDialog;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createOrderViewHolder only makes RecycleOrderViewHolder
        // instances.
        bindOrderViewHolder((RecycleOrderViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOrderViewHolder(parent, viewType);
    }

    public RecycleOrderAdapter(Context context, ArrayList<GetRecycleOrderInfo.Data> orders) {
        this.orders = orders;
        this.context = context;
        loadingDialog = new LoadingDialog(context);
    }

    public RecycleOrderViewHolder createOrderViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_orderrecycle, null);
        return new RecycleOrderViewHolder(view);
    }

    /**
     * position and data are final so the click listeners below can capture them; each listener
     * uses the bound position and the order object from this bind.
     */
    public void bindOrderViewHolder(final RecycleOrderViewHolder viewHolder, final int position) {
        final GetRecycleOrderInfo.Data data = orders.get(position);
        viewHolder.idText.setText(""+data.orderid);
        viewHolder.guJiaText.setText(""+data.minprice+""+data.maxprice);
        CommonUtils.loadImage(data.orderpic, viewHolder.orderImage);

        // CommonUtils.getRecycleStateText supplies the label for every state, while only state 0
        // shows the send and contact actions.
        viewHolder.stateText.setText(CommonUtils.getRecycleStateText(data.state));

        if(data.state == 0) {
            viewHolder.okJiaText.setVisibility(View.GONE);
            viewHolder.contactLayout.setVisibility(View.VISIBLE);
            // The courier number decides where the send action leads: empty or null opens
            // SendRecycleActivity, anything else opens WuLiuActivity.
            if (TextUtils.isEmpty(data.couriernum)) {
                viewHolder.sendText.setText("");
                viewHolder.sendText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, SendRecycleActivity.class);
                        // The two targets get the position under different keys, "recyclePosition"
                        // here and "position" for WuLiuActivity, so each receiving activity must
                        // read its own key.
                        intent.putExtra("recyclePosition", position);
                        Bundle bundle = new Bundle();
                        // The order is passed as a Serializable under "recycleDetail", so the
                        // started activity works on its own copy, not on this list's object.
                        bundle.putSerializable("recycleDetail", data);
                        intent.putExtras(bundle);
                        context.startActivity(intent);

                    }
                });
            } else {
                viewHolder.sendText.setText("");
                viewHolder.sendText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, WuLiuActivity.class);
                        intent.putExtra("position", position);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("recycleDetail", data);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
            }

            viewHolder.contactText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logged-out users are sent to LoginActivity instead of starting the manager
                    // request.
                    if(OwnActivity.isLoggedIn()){
                        contactRecycleManager();
                    } else {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }

                }
            });

        } else {
            // Any non-zero state shows the final price from downprice and hides the contact area.
            viewHolder.okJiaText.setVisibility(View.VISIBLE);
            viewHolder.okJiaText.setText(""+data.downprice);
            viewHolder.contactLayout.setVisibility(View.GONE);
        }



        // Opening the detail view needs a login, like the contact action, and it passes the same
        // "recyclePosition" and "recycleDetail" keys as SendRecycleActivity.
        viewHolder.shiwuLayout.setOnClickListener(new View.OnClickListener() {//实物或司法
            @Override
            public void onClick(View view) {
                if(OwnActivity.isLoggedIn()){
                    Intent intent = new Intent(context, RecycleDetailActivity.class);
                    intent.putExtra("recyclePosition", position);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("recycleDetail", data);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }else {
                    context.startActivity(new Intent(context, LoginActivity.class));
                }

            }
        });
    }


    class RecycleOrderViewHolder extends RecyclerView.ViewHolder {
        private ImageView orderImage;
        private TextView idText;
        private TextView stateText;
        private TextView guJiaText;
        private TextView okJiaText;
        private TextView sendText;
        private TextView contactText;
        private RelativeLayout shiwuLayout;
        private final RelativeLayout contactLayout;

        public RecycleOrderViewHolder(View view) {
            super(view);
            orderImage = (ImageView) view.findViewById(R.id.iv_order_img);
            idText = (TextView) view.findViewById(R.id.tv_order_id);
            stateText = (TextView) view.findViewById(R.id.tv_order_state);
            guJiaText = (TextView) view.findViewById(R.id.tv_order_gujia);
            okJiaText = (TextView) view.findViewById(R.id.tv_order_okjia);
            sendText = (TextView) view.findViewById(R.id.tv_order_send);
            contactText = (TextView) view.findViewById(R.id.tv_order_contact);

            shiwuLayout = (RelativeLayout) view.findViewById(R.id.rl_shiwuandsifa);

            contactLayout = (RelativeLayout) view.findViewById(R.id.rl_so_contact);
        }
    }

    /**
     * 联系回收经理
     */
    private void contactRecycleManager(){
        // The dialog is shown before the request and dismissed in onError or after a non-empty
        // response body has been handled.
        loadingDialog.show();
        // Without a stored token, an empty string is sent.
        String token = PrefsUtils.getString(CalnoBexApplication.context, "token", "");

        // The TreeMap keeps the parameters sorted by key when they are passed to postWithSign.
        Map<String, String> map = new TreeMap<>();
        map.put("token", token);

        String url = "https://api.example/app-web/app/personal/getManageInfo";
        RequestFactory.postWithSign(context, url, map).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if(!TextUtils.isEmpty(response.body())){
                    GetRecycleManagerInfo getManagerInfo = GsonUtils.fromJson(response.body(),GetRecycleManagerInfo.class);
                    if(!TextUtils.isEmpty(getManagerInfo.state)){
                        // A state of "0" leads to scanning the data list; any other state shows
                        // the server's msg as a toast.
                        if(Integer.parseInt(getManagerInfo.state) == 0){
                            for (int i = 0; i < getManagerInfo.data.size(); i++) {
                                //回收经理
                                if(getManagerInfo.data.get(i).service == 2) {


                                    // Every entry with service 2 starts RecycleContactActivity
                                    // with its phone, so several matching entries start several
                                    // activities.
                                    RecycleContactActivity.start(context, getManagerInfo.data.get(i).phone, new DefaultP2PSessionCustomization(), null, "");

                                }
                            }

                        }else {

                            ToastUtils.showToast(CalnoBexApplication.context, getManagerInfo.msg);
                        }
                    }
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // On a failed request the dialog is dismissed before the toast.
                loadingDialog.dismiss();
                ToastUtils.showToast(CalnoBexApplication.context,"");
            }
        });
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }
}
