/*
 * Shows one recycling order passed in by intent and lets the user either fill in shipping details
 * or contact a recycling manager through chat. initData reads the serialized order and its list
 * position, fills the labels and wires the buttons; while no courier number exists, the send
 * button opens SendRecycleActivity. When that screen broadcasts SendRecycleActivity.sendAction,
 * courierReceiver writes the courier number, name and phone into the same labels, so the page
 * updates without a reload. The contact button fetches the manager list and opens
 * RecycleContactActivity with the recycling manager.
 */
package com.calnobex.admin.sheyipaiapp.ui.recycle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.netease.nim.uikit.impl.customization.DefaultP2PSessionCustomization;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.bean.GetRecycleManagerInfo;
import com.calnobex.admin.sheyipaiapp.bean.GetRecycleOrderInfo;
import com.calnobex.admin.sheyipaiapp.ui.own.LoginActivity;
import com.calnobex.admin.sheyipaiapp.ui.own.OwnActivity;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.utils.GsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.calnobex.admin.sheyipaiapp.utils.RequestFactory;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.calnobex.admin.sheyipaiapp.widgets.LoadingDialog;

import java.util.Map;
import java.util.TreeMap;

public class RecycleDetailActivity extends BaseActivity{
    private LinearLayout backLayout;
    private TextView titleView;

    private TextView addressView,companyUserView,companyPhoneView;
    private TextView orderNoView,priceView,courierView,consigneeView,contactPhoneView,timeView,userIdView,stateView;
    private ImageView orderImage;
    private TextView sendButton;
    private LoadingDialog loadingDialog;
    private TextView contactButton;
    private RelativeLayout contactLayout;
    private boolean canContact=true;
    private int recyclePosition;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_recycledetail);
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        titleView = (TextView) findViewById(R.id.tv_title_name);
        titleView.setText("订单详情");
        addressView = (TextView)findViewById(R.id.tv_company_address);
        companyUserView = (TextView)findViewById(R.id.tv_company_user);
        companyPhoneView = (TextView)findViewById(R.id.tv_company_phone);
        orderNoView = (TextView)findViewById(R.id.tv_recycleDetail_orderid);
        priceView = (TextView)findViewById(R.id.tv_recycleDetail_downPrice);
        courierView = (TextView)findViewById(R.id.tv_recycleDetail_sendid);
        consigneeView = (TextView)findViewById(R.id.tv_recycleDetail_saled_name);
        contactPhoneView = (TextView)findViewById(R.id.tv_recycleDetail_phone);
        timeView = (TextView) findViewById(R.id.tv_recycleDetail_time);
        userIdView = (TextView)findViewById(R.id.tv_recycledetail_userid);
        stateView = (TextView)findViewById(R.id.tv_recycledetail_state);
        orderImage = (ImageView)findViewById(R.id.iv_recycleDetail_img);
        sendButton = (TextView)findViewById(R.id.tv_order_send);
        contactLayout = (RelativeLayout)findViewById(R.id.rl_so_contact);
        contactButton = (TextView) findViewById(R.id.tv_order_contact);

    }

    @Override
    protected void initData() {
        // The receiver is registered before the order is read, and onDestroy unregisters it, so
        // the two calls must stay together.
        registerCourierReceiver();
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecycleDetailActivity.this.finish();
            }
        });
        loadingDialog = new LoadingDialog(RecycleDetailActivity.this);
        final GetRecycleOrderInfo.Data orderData = (GetRecycleOrderInfo.Data) getIntent().getSerializableExtra("recycleDetail");
        // -1 is the fallback when the caller gave no position; the value is passed on unchanged to
        // SendRecycleActivity.
        recyclePosition = getIntent().getIntExtra("recyclePosition",-1);
        // With no order extra, every label keeps its layout default and only the back and contact
        // buttons get handlers.
        if (null!=orderData){
            userIdView.setText(orderData.userid+"");
            stateView.setText(CommonUtils.getRecycleStateText(orderData.state));
            addressView.setText(orderData.companyaddress);
            companyUserView.setText(orderData.companyname);
            companyPhoneView.setText(orderData.companyphone);
            CommonUtils.loadImage(orderData.orderpic,orderImage);
            orderNoView.setText("订单号 : "+orderData.orderid);
            // State 0 is an order still in progress and shows the estimated range. Any other state
            // hides the contact area and shows the deal price when downprice is above 0, so
            // downprice 250 gives "成交价 : ¥250"; otherwise it shows the estimate again.
            if (orderData.state == 0){
//                订单进行中
                priceView.setText("预估价 : "+"¥"+ orderData.minprice +"—"+"¥"+orderData.maxprice );
            }else {
//                已回收订单
                if (orderData.downprice > 0){
                    //已成交订单
                    priceView.setText("成交价 : "+"¥"+ orderData.downprice);
                }else {
//                    未成交订单
                    priceView.setText("预估价 : "+"¥"+ orderData.minprice +"—"+"¥"+orderData.maxprice );
                }
                contactLayout.setVisibility(View.GONE);
            }
            // An empty or null courier number means shipping has not been filled in yet, so
            // placeholders are shown, the phone line is hidden and the send button opens the form.
            if (TextUtils.isEmpty(orderData.couriernum)){
                courierView.setText("用户暂未填写快递信息");
                consigneeView.setText("用户暂未填写联系电话");
                contactPhoneView.setVisibility(View.GONE);
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                            Intent intent=new Intent(RecycleDetailActivity.this,SendRecycleActivity.class);
                            // Both the position and the order itself are forwarded, so the send
                            // screen works on the same entry this page shows.
                            intent.putExtra("recyclePosition",recyclePosition);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("recycleDetail",orderData);
                            intent.putExtras(bundle);
                            RecycleDetailActivity.this.startActivity(intent);
                    }
                });
            }else {
                courierView.setText(orderData.couriernum);
                consigneeView.setText(orderData.username);
                contactPhoneView.setVisibility(View.VISIBLE);
                contactPhoneView.setText(orderData.writephone);
                sendButton.setText("查看物流");
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            timeView.setText(CommonUtils.formatTime(orderData.createtime));
        }
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OwnActivity.isLoggedIn()){
                    // canContact blocks repeat taps from starting parallel requests. The answer
                    // and onResume reset it, so the button works again after a failure or the chat.
                    if (canContact){
                        requestManagerAndChat();
                        canContact=false;
                    }
                }else {
                    Intent intent=new Intent(RecycleDetailActivity.this,LoginActivity.class);
                    startActivity(intent);
                }

            }
        });
    }
    private void requestManagerAndChat() {
        // The dialog stays up until an answer arrives; onError, or onSuccess with a non-empty
        // body, dismisses it.
        loadingDialog.show();
        String token= PrefsUtils.getString(CalnoBexApplication.context,"token","");
        Map<String,String> params = new TreeMap<>();
        params.put("token",token);
        RequestFactory.postWithSign(RecycleDetailActivity.this,"https://javasc.example/app-web/app/personal/getManageInfo",params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (!TextUtils.isEmpty(response.body())) {
                    GetRecycleManagerInfo recycleManagerInfo = GsonUtils.fromJson(response.body(),GetRecycleManagerInfo.class);
                    if (!TextUtils.isEmpty(recycleManagerInfo.state)){
                        if (Integer.parseInt(recycleManagerInfo.state)==0){
                            // Each manager entry whose service is 2 starts a chat, using that
                            // manager's phone as the chat account; if no entry matches, no chat
                            // opens and no message is shown.
                            for (int i=0;i<recycleManagerInfo.data.size();i++){
                                if (recycleManagerInfo.data.get(i).service == 2){
                                    RecycleContactActivity.start(RecycleDetailActivity.this,recycleManagerInfo.data.get(i).phone,new DefaultP2PSessionCustomization(),null,"");
                                }
                            }

                        }else {
                            ToastUtils.showToast(CalnoBexApplication.context,recycleManagerInfo.msg);
                        }
                    }
                  // The dialog is closed and the contact button re-enabled after any non-empty
                  // answer, whether a chat was opened or the server's msg was shown.
                  loadingDialog.dismiss();
                  canContact=true;
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                loadingDialog.dismiss();
                canContact=true;
                ToastUtils.showToast(CalnoBexApplication.context,"网络繁忙，请稍后再试!");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        canContact=true;
    }

    public void registerCourierReceiver(){
        IntentFilter sendFilter=new IntentFilter();
        sendFilter.addAction(SendRecycleActivity.sendAction);
        registerReceiver(courierReceiver,sendFilter);
    }
    private BroadcastReceiver courierReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This fills the labels that the no-courier branch set to placeholders, using the
            // broadcast extras courierNum, userName and phone, and makes the phone line visible
            // again; the send button's handler stays as it was.
            if(intent.getAction().equals(SendRecycleActivity.sendAction)){
                        courierView.setText(intent.getStringExtra("courierNum"));
                        consigneeView.setText(intent.getStringExtra("userName"));
                        contactPhoneView.setVisibility(View.VISIBLE);
                        contactPhoneView.setText(intent.getStringExtra("phone"));
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches registerCourierReceiver in initData, so the receiver is removed once this
        // screen is destroyed.
        unregisterReceiver(courierReceiver);
    }
}
