/*
 * Order confirmation and payment screen. It shows the goods, a quantity stepper, the total, and
 * either a shipping address block or an online block depending on detailid. initData fills the
 * goods from intent extras or the server, loads the pay channels and, for offline orders, the
 * addresses. Pressing pay passes through confirmations, then submitOrderFlow builds the
 * parameters, submitOrder creates or reuses an order, and the matching prepay request hands off to
 * the Alipay or WeChat SDK. Alipay results return through payHandler; WeChat results return
 * through payResultReceiver, which onResume acts on.
 */
package com.calnobex.admin.sheyipaiapp.ui.identify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.pay.PayResult;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.bean.Appraiser;
import com.calnobex.admin.sheyipaiapp.bean.GetAddressInfo;
import com.calnobex.admin.sheyipaiapp.bean.NewGoods;
import com.calnobex.admin.sheyipaiapp.bean.Order;
import com.calnobex.admin.sheyipaiapp.bean.PayType;
import com.calnobex.admin.sheyipaiapp.bean.WeixinConfig;
import com.calnobex.admin.sheyipaiapp.ui.own.LoginActivity;
import com.calnobex.admin.sheyipaiapp.ui.own.OwnActivity;
import com.calnobex.admin.sheyipaiapp.utils.DisplayUtils;
import com.calnobex.admin.sheyipaiapp.utils.HttpUtils;
import com.calnobex.admin.sheyipaiapp.utils.JsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.SpUtils;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.calnobex.admin.sheyipaiapp.widgets.PowerListView;
import com.calnobex.admin.sheyipaiapp.widgets.LoadingDialog2;
import com.calnobex.admin.sheyipaiapp.widgets.ConfirmDialog2;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class PayOrderActivity extends BaseActivity implements View.OnClickListener {
    private IWXAPI wxApi;
    private LoadingDialog2 loadingDialog;

    private TextView titleText;
    private LinearLayout backLayout;
    private TextView tipText;
    private PowerListView goodsListView;
    private GoodsAdapter goodsAdapter;
    private EditText remarkEdit;
    private TextView moneyText;
    private TextView payButton;

    private RelativeLayout alipayLayout;
    private ImageView alipaySelectImage;
    private RelativeLayout wechatLayout;
    private ImageView wechatSelectImage;

    private LinearLayout companyLayout;
    private TextView companyAddressText;
    private TextView companyUserText;
    private TextView companyPhoneText;

    private RelativeLayout ownAddressLayout;
    private TextView ownUserNameText;
    private TextView ownUserPhoneText;
    private TextView ownUserCityText;
    private TextView ownUserTownText;
    private RelativeLayout noAddressLayout;

    private LinearLayout reduceLayout;
    private LinearLayout plusLayout;
    private TextView numberText;
    private LinearLayout onlineLayout;

    /**
     * Quantity times unitPrice, recomputed on every quantity or goods change and passed to the
     * success screen as a string.
     */
    private double totalPrice = 0.00;
    /**
     * Price of the selected goods, taken from the tapped row.
     */
    private double unitPrice = 0.00;
    /**
     * Chosen channel: 1 is WeChat, 2 is Alipay, and 0 means none chosen yet. With 0, pressing pay
     * sends nothing.
     */
    private int payType;
    private ArrayList<PayType.Data> payTypes = new ArrayList<>();
    private ArrayList<NewGoods.Data> goodsList = new ArrayList<>();
    /**
     * Identification type from the "detailid" extra, -1 when absent. Types 1 and 1001 are online
     * orders, which need no address and show the online block.
     */
    private int detailId;
    /**
     * Set once an order id is known, either from "online_orderid" or from the order-creation
     * response, and handed to the success screen.
     */
    private String orderId;
    private String token;
    /**
     * Set to 1 by the success broadcast and to -2 by a cancel broadcast or a failed Alipay result.
     * onResume opens the success screen only for 1.
     */
    private int payResultCode = 0;

    private ImageView selectedImage = null;
    private boolean payEnabled = true;
    private int pendingState = 0;
    /**
     * goodsid of the selected row, sent as goodsId; it stays 0 until a row is selected.
     */
    private int goodsId = 0;
    private String extraText = "";
    /**
     * 1 when an own address is shown and 2 when none is; passed to the address editor.
     */
    private int addressState = 0;
    /**
     * Action strings payResultReceiver is registered for; the receiver compares against these two
     * fields.
     */
    public static String payCancelAction = "cancel";
    public static String paySuccessAction = "success";
    public static final String ACTION_PAY_SUCCESS = "success";
    public static final String ACTION_PAY_CANCEL = "cancel";
    /**
     * Optional "reviewOrderId" extra; when present, it is added to the order parameters.
     */
    private String reviewOrderId;

    /**
     * Records the channel and swaps the two check icons; the images are passed as the selected
     * one, then the other.
     */
    private void selectPayType(int selectType, ImageView selectedImage, ImageView unselectedImage) {
        payType = selectType;
        selectedImage.setImageDrawable(getResources().getDrawable(R.mipmap.xuanze));
        unselectedImage.setImageDrawable(getResources().getDrawable(R.mipmap.weixuan));
    }

    /**
     * Asks the server for an Alipay order string for orderid. On state 0 the first data element
     * goes to startAliPay; on another state the loading dialog is closed and the server message
     * shown.
     */
    private void requestAliPrepay(String orderid) {
        TreeMap<String, String> treeParams = new TreeMap<>();
        treeParams.put("token", token);
        treeParams.put("orderId", orderid);
        HttpUtils.buildRequest(this, "https://api.shop.example/app-web/app/pay/getAliPrepay", treeParams).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                loadingDialog.dismiss();
                ToastUtils.showToast(CalnoBexApplication.context, "网络繁忙，请稍后再试!");
            }

            @Override
            public void onSuccess(Response<String> response) {
                if (response.code() == 200 && !TextUtils.isEmpty(response.body())) {
                    Order order = JsonUtils.fromJson(response.body(), Order.class);
                    // The state is parsed as an integer, so only a value of 0 continues to the
                    // payment step.
                    if (!TextUtils.isEmpty(order.state) && 0 == Integer.parseInt(order.state)) {
                        startAliPay(order.data.get(0));
                    } else {
                        loadingDialog.dismiss();
                        ToastUtils.showToast(CalnoBexApplication.context, order.msg);
                    }
                }
            }
        });
    }

    /**
     * payV2 waits for the Alipay flow to finish, so it runs on a new thread. The result map is
     * passed back to the main thread through payHandler as message 1.
     */
    private void startAliPay(final String aliOrderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayOrderActivity.this);
                Map<String, String> result = alipay.payV2(aliOrderInfo, true);
                Log.i("msp", result.toString());
                loadingDialog.dismiss();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Handles messages on the main thread: message 1 carries the Alipay result map, and message 2
     * carries a check result shown as a toast.
     */
    private Handler payHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    Map<String, String> map = (Map<String, String>) msg.obj;
                    PayResult payResult = new PayResult(map);
                    payResult.getResultInfo();
                    String resultStatus = payResult.getResultStatus();
                    // Status 9000 shows the success toast, opens PaySuccessActivity with the order
                    // details and closes this screen.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.showToast(PayOrderActivity.this, "支付成功");
                        Intent intent = new Intent(PayOrderActivity.this, PaySuccessActivity.class);
                        intent.putExtra("detailid", detailId);
                        intent.putExtra("orderid", orderId);
                        intent.putExtra("paytype", payType);
                        intent.putExtra("totalprice", "" + totalPrice);
                        startActivity(intent);
                        finish();
                        break;
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        ToastUtils.showToast(PayOrderActivity.this, "支付结果确认中");
                        break;
                    } else if (TextUtils.equals(resultStatus, "6002")) {
                        ToastUtils.showToast(PayOrderActivity.this, "网络在开小差，稍后重试！");
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        ToastUtils.showToast(PayOrderActivity.this, "支付取消");
                    } else {
                        ToastUtils.showToast(PayOrderActivity.this, "支付失败");
                    }
                    // Reached for every status except 9000 and 8000.
                    payResultCode = -2;
                    break;
                }
                case 2:
                    ToastUtils.showToast(PayOrderActivity.this, "检查结果为：" + msg.obj);
                    break;
            }
        }
    };

    /**
     * Creates and registers the WeChat API with the server-supplied app id, then sends a pay
     * request built from the prepay fields, with packageValue fixed. No result comes back here;
     * this screen learns the outcome only through payResultReceiver and onResume.
     */
    private void sendWeChatPay(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp, String sign) {
        wxApi = WXAPIFactory.createWXAPI(this, appId);
        wxApi.registerApp(appId);
        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        request.packageValue = "Sign=WXPay";
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        request.sign = sign;
        wxApi.sendReq(request);
    }

    /**
     * Only ever reveals rows: paytype 2 shows the Alipay row, 1 shows the WeChat row, other values
     * are ignored, and a channel missing from the list keeps the visibility its layout gives it.
     */
    private void showPayChannels(ArrayList<PayType.Data> payTypeList) {
        for (int i = 0; i < payTypeList.size(); i++) {
            if (2 == payTypeList.get(i).paytype) {
                alipayLayout.setVisibility(View.VISIBLE);
            } else if (1 == payTypeList.get(i).paytype) {
                wechatLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Creates the order from params, then requests the prepay for the chosen channel using the
     * first returned id. If the intent carries "online_orderid", no order is created; that id is
     * paid directly, and any payType other than 2 goes to WeChat.
     */
    private void submitOrder(Map<String, String> params) {
        String onlineOrderId = getIntent().getStringExtra("online_orderid");
        if (!TextUtils.isEmpty(onlineOrderId)) {//已有的在线订单直接支付
            orderId = onlineOrderId;
            if (payType == 2) requestAliPrepay(orderId); else requestWeChatPrepay(orderId);
            return;
        }
        HttpUtils.buildRequest(this, "https://api.shop.example/app-web/app/order/generateOrder", params).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                loadingDialog.dismiss();
                ToastUtils.showToast(CalnoBexApplication.context, "网络繁忙，请稍后再试!");
            }

            @Override
            public void onSuccess(Response<String> response) {
                if (response.code() == 200 && !TextUtils.isEmpty(response.body())) {
                    Order order = JsonUtils.fromJson(response.body(), Order.class);
                    // On state 0 the prepay request goes to the chosen channel; otherwise the
                    // dialog is closed and the server message shown.
                    if (!TextUtils.isEmpty(order.state) && 0 == Integer.parseInt(order.state)) {
                        if (payType == 2) {
                            requestAliPrepay(order.data.get(0));
                        } else if (payType == 1) {
                            requestWeChatPrepay(order.data.get(0));
                        }
                        // The prepay call is asynchronous, so orderId is already set before any of
                        // its callbacks run.
                        orderId = order.data.get(0);
                    } else {
                        loadingDialog.dismiss();
                        ToastUtils.showToast(CalnoBexApplication.context, order.msg);
                    }
                }
            }
        });
    }

    /**
     * Same pattern as requestAliPrepay, but the response carries the WeChat fields, which go
     * straight into sendWeChatPay; attach is always "1".
     */
    private void requestWeChatPrepay(String orderid) {
        TreeMap<String, String> treeParams = new TreeMap<>();
        treeParams.put("token", token);
        treeParams.put("orderId", orderid);
        treeParams.put("attach", "1");
        HttpUtils.buildRequest(this, "https://api.shop.example/app-web/app/pay/getWeChatPrepay", treeParams).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                loadingDialog.dismiss();
                ToastUtils.showToast(CalnoBexApplication.context, "网络繁忙，请稍后再试!");
            }

            @Override
            public void onSuccess(Response<String> response) {
                if (response.code() == 200 && !TextUtils.isEmpty(response.body())) {
                    WeixinConfig config = JsonUtils.fromJson(response.body(), WeixinConfig.class);
                    if (!TextUtils.isEmpty(config.state) && 0 == Integer.parseInt(config.state)) {
                        sendWeChatPay(config.data.get(0).appid, config.data.get(0).partnerid, config.data.get(0).prepayid, config.data.get(0).noncestr, config.data.get(0).timestamp, config.data.get(0).sign);
                    } else {
                        loadingDialog.dismiss();
                        ToastUtils.showToast(CalnoBexApplication.context, config.msg);
                    }
                }
            }
        });
    }

    /**
     * Fetches the address list. The first entry fills the company block the goods are shipped to.
     * A second entry, if present, is the user's own address: it is shown and also cached in
     * preferences under the append keys, so onResume can show it again.
     */
    private void loadAddress() {
        String userToken = SpUtils.getString(this, "token", "");
        TreeMap<String, String> treeParams = new TreeMap<>();
        treeParams.put("token", userToken);
        HttpUtils.buildRequest(this, "https://api.shop.example/app-web/app/address/getAddressInfo", treeParams).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtils.showToast(CalnoBexApplication.context, "网络繁忙，请稍后再试!");
            }

            @Override
            public void onSuccess(Response<String> response) {
                if (response.code() == 200 && !TextUtils.isEmpty(response.body())) {
                    GetAddressInfo addressInfo = JsonUtils.fromJson(response.body(), GetAddressInfo.class);
                    if (!TextUtils.isEmpty(addressInfo.state) && 0 == Integer.parseInt(addressInfo.state)) {
                        companyAddressText.setText("寄送地址: " + addressInfo.data.get(0).address);
                        companyUserText.setText(addressInfo.data.get(0).username);
                        companyPhoneText.setText("TEL: " + addressInfo.data.get(0).phone);

                        // With only one entry the user has no saved address, so the add-address
                        // row is shown and addressState becomes 2.
                        if (addressInfo.data.size() > 1) {
                            noAddressLayout.setVisibility(View.GONE);
                            ownAddressLayout.setVisibility(View.VISIBLE);
                            ownUserNameText.setText(addressInfo.data.get(1).username);
                            ownUserPhoneText.setText(addressInfo.data.get(1).phone);
                            ownUserCityText.setText(addressInfo.data.get(1).address);
                            ownUserTownText.setText(addressInfo.data.get(1).fulladdress);
                            SpUtils.putString(PayOrderActivity.this, "appendname", addressInfo.data.get(1).username);
                            SpUtils.putString(PayOrderActivity.this, "appendphone", addressInfo.data.get(1).phone);
                            SpUtils.putString(PayOrderActivity.this, "appendcity", addressInfo.data.get(1).address);
                            SpUtils.putString(PayOrderActivity.this, "appendtown", addressInfo.data.get(1).fulladdress);
                            addressState = 1;
                        } else {
                            noAddressLayout.setVisibility(View.VISIBLE);
                            ownAddressLayout.setVisibility(View.GONE);
                            addressState = 2;
                        }
                    } else {
                        ToastUtils.showToast(CalnoBexApplication.context, addressInfo.msg);
                    }
                }
            }
        });
    }

    /* 没有带商品进来时按鉴定类型加载商品 */
    private void loadGoods() {
        // goodsType carries detailId, so the server returns the goods for this identification
        // type.
        TreeMap<String, String> treeParams = new TreeMap<>();
        treeParams.put("goodsType", "" + detailId);
        HttpUtils.buildRequest(this, "https://api.shop.example/app-web/app/goods/newGoodsTwo", treeParams).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NewGoods goods = JsonUtils.fromJson(response.body(), NewGoods.class);
                // Any non-null response other than a successful, non-empty list shows the server
                // message instead.
                if (goods != null && "0".equals(goods.state) && goods.data != null && !goods.data.isEmpty()) {
                    goodsList.addAll(goods.data);
                    goodsAdapter.notifyDataSetChanged();
                    // A simulated tap on row 0 marks the first goods, sets goodsId and unitPrice,
                    // and shows the total.
                    goodsListView.performItemClick(null, 0, 0);
                } else if (goods != null) {
                    ToastUtils.showToast(CalnoBexApplication.context, goods.msg);
                }
            }
        });
    }

    /**
     * Loads the available channels and reveals their rows. Nothing is preselected, so payType
     * stays 0 until the user taps a channel.
     */
    private void loadPayTypes() {
        TreeMap<String, String> treeParams = new TreeMap<>();
        HttpUtils.buildRequest(this, "https://api.shop.example/app-web/app/pay/getPayType", treeParams).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtils.showToast(CalnoBexApplication.context, "网络繁忙，请稍后再试!");
            }

            @Override
            public void onSuccess(Response<String> response) {
                if (response.code() == 200 && !TextUtils.isEmpty(response.body())) {
                    PayType typeResult = JsonUtils.fromJson(response.body(), PayType.class);
                    if (!TextUtils.isEmpty(typeResult.state) && 0 == Integer.parseInt(typeResult.state)) {
                        payTypes.addAll(typeResult.data);
                        showPayChannels(payTypes);
                    } else {
                        ToastUtils.showToast(CalnoBexApplication.context, typeResult.msg);
                    }
                }
            }
        });
    }

    /**
     * Never goes below 1, since a tap at 1 is ignored. The quantity lives only in numberText; for
     * example, 3 at 25.5 each becomes 2 with a total of 51.0.
     */
    private void decreaseNum() {
        if (Integer.parseInt(numberText.getText().toString()) > 1) {
            numberText.setText("" + (Integer.parseInt(numberText.getText().toString()) - 1));
            totalPrice = Integer.parseInt(numberText.getText().toString()) * unitPrice;
            moneyText.setText(DisplayUtils.formatPrice(totalPrice));
        }
    }

    /**
     * No upper bound: for example, 2 at 10.0 each becomes 3 with a total of 30.0.
     */
    private void increaseNum() {
        numberText.setText("" + (Integer.parseInt(numberText.getText().toString()) + 1));
        totalPrice = Integer.parseInt(numberText.getText().toString()) * unitPrice;
        moneyText.setText(DisplayUtils.formatPrice(totalPrice));
    }

    /**
     * Used after a goods change, when the quantity stays the same and only unitPrice moves.
     */
    private void refreshTotal() {
        totalPrice = Integer.parseInt(numberText.getText().toString()) * unitPrice;
        moneyText.setText(DisplayUtils.formatPrice(totalPrice));
    }

    /**
     * Online orders first show a notice; confirming continues to the working-hours check, and
     * cancelling stops the flow.
     */
    private void confirmOnline() {
        final ConfirmDialog2 dialog = new ConfirmDialog2(this);
        dialog.setMessage("在线鉴定请您及时联系鉴定师!");
        dialog.setButtonText("取消", "确定");
        dialog.show();
        dialog.setListener(new ConfirmDialog2.ConfirmListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm() {
                checkWorkTime();
                dialog.dismiss();
            }
        });
    }

    /**
     * Inside 10:00 to 22:00 the order goes straight on. Outside those hours a dialog asks whether
     * to pay anyway, and only its confirm button continues.
     */
    private void checkWorkTime() {
        if (DisplayUtils.isInTimeRange(10, 0, 22, 0)) {
            submitOrderFlow();
        } else {
            final ConfirmDialog2 dialog = new ConfirmDialog2(this);
            dialog.setMessage("您好，我们的工作时间是上午10:00-晚上22:00," + "确认继续支付吗");
            dialog.setButtonText("取消", "确定");
            dialog.show();
            dialog.setListener(new ConfirmDialog2.ConfirmListener() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm() {
                    submitOrderFlow();
                    dialog.dismiss();
                }
            });
        }
    }

    private void submitOrderFlow() {
        /* 线下检测才需要填写地址 并且给个判空*/
        if (detailId != 1 && detailId != 1001) {
            // The own-address name text serves as the check; it is filled by loadAddress or from
            // the cached preferences in onResume.
            if (TextUtils.isEmpty(ownUserNameText.getText().toString())) {
                ToastUtils.showToast(this, "请填写您的收货地址");
                return;
            }
        }
        String remark = remarkEdit.getText().toString();
        Map<String, String> paramMap = new TreeMap<>();
        paramMap.put("token", token);
        paramMap.put("remark", remark);
        paramMap.put("goodsId", "" + goodsId);
        // The quantity is parsed from the stepper text and written back as a string.
        paramMap.put("buyNum", "" + Integer.parseInt(numberText.getText().toString()));
        if (!TextUtils.isEmpty(reviewOrderId)) paramMap.put("reviewOrderId", reviewOrderId);//复审订单
        // A new dialog is created for each attempt; the request callbacks dismiss it when a step
        // fails.
        loadingDialog = new LoadingDialog2(this);
        loadingDialog.setMessage("提交中");

        // WeChat needs its client installed, otherwise only a toast is shown. payType 0 matches
        // neither branch, so nothing is sent until a channel is chosen.
        if (1 == payType) {
            if (DisplayUtils.isWeChatInstalled()) {
                loadingDialog.show();
                paramMap.put("payType", "" + payType);
                submitOrder(paramMap);
            } else {
                ToastUtils.showToast(CalnoBexApplication.context, "请先装微信客户端");
            }
        } else if (2 == payType) {
            loadingDialog.show();
            paramMap.put("payType", "" + payType);
            submitOrder(paramMap);
        }
    }

    /**
     * Binds all views and routes their clicks to onClick; initData uses these views, so they must
     * be bound first.
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_payorder2);
        titleText = (TextView) findViewById(R.id.tv_title_name);
        titleText.setText("确认订单");
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        tipText = (TextView) findViewById(R.id.tv_order_tip);
        goodsListView = (PowerListView) findViewById(R.id.pl_goodsList);
        remarkEdit = (EditText) findViewById(R.id.et_order_message);
        moneyText = (TextView) findViewById(R.id.tv_order_money);
        payButton = (TextView) findViewById(R.id.tv_nowPay);
        alipayLayout = (RelativeLayout) findViewById(R.id.rl_alipay);
        alipaySelectImage = (ImageView) findViewById(R.id.iv_alipay_paySelect);
        wechatLayout = (RelativeLayout) findViewById(R.id.rl_Wechat);
        wechatSelectImage = (ImageView) findViewById(R.id.iv_Wechat_paySelect);
        companyLayout = (LinearLayout) findViewById(R.id.ll_company);
        companyAddressText = (TextView) findViewById(R.id.tv_company_address);
        companyUserText = (TextView) findViewById(R.id.tv_company_user);
        companyPhoneText = (TextView) findViewById(R.id.tv_company_phone);
        ownAddressLayout = (RelativeLayout) findViewById(R.id.rl_own_address);
        ownUserNameText = (TextView) findViewById(R.id.tv_own_username);
        ownUserPhoneText = (TextView) findViewById(R.id.tv_own_userphone);
        ownUserCityText = (TextView) findViewById(R.id.tv_own_usercity);
        ownUserTownText = (TextView) findViewById(R.id.tv_own_usertown);
        noAddressLayout = (RelativeLayout) findViewById(R.id.rl_own_noaddress);
        reduceLayout = (LinearLayout) findViewById(R.id.ll_order_reduce);
        plusLayout = (LinearLayout) findViewById(R.id.ll_order_plus);
        numberText = (TextView) findViewById(R.id.tv_order_num);
        onlineLayout = (LinearLayout) findViewById(R.id.ll_online);
        backLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        noAddressLayout.setOnClickListener(this);
        ownAddressLayout.setOnClickListener(this);
        reduceLayout.setOnClickListener(this);
        plusLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The token is read once here and reused by the order and prepay requests.
        token = SpUtils.getString(this, "token", "");
        // Registered here and unregistered in onDestroy.
        registerPayReceiver();
        detailId = getIntent().getIntExtra("detailid", -1);
        reviewOrderId = getIntent().getStringExtra("reviewOrderId");
        Appraiser.Data appraiser = (Appraiser.Data) getIntent().getSerializableExtra("appraiserInfo");
        // A selected appraiser's name is prefilled into the remark, which is sent with the order.
        if (appraiser != null) remarkEdit.setText(appraiser.appraiserName);
        NewGoods.Data goodsData = (NewGoods.Data) getIntent().getSerializableExtra("NewGoods_Data");
        // The goods list is read from "NewGoods" when that extra exists, otherwise from the key
        // DetailActivity.newGoodsExtra.
        NewGoods newGoods = (NewGoods) getIntent().getSerializableExtra(getIntent().hasExtra("NewGoods") ? "NewGoods" : DetailActivity.newGoodsExtra);
        // Priority: a single goods item first, then a goods list, and only when both are missing a
        // server load.
        if (goodsData != null) {
            goodsList.add(goodsData);
        } else if (newGoods != null && newGoods.data != null) {
            goodsList.addAll(newGoods.data);
        } else {
            loadGoods();
        }
        goodsAdapter = new GoodsAdapter(goodsList);
        goodsListView.setAdapter(goodsAdapter);
        goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (NewGoods.Data item : goodsList) {
                    item.ismoren = 0;
                }
                goodsList.get(position).ismoren = 1;
                goodsAdapter.notifyDataSetChanged();
                goodsId = goodsList.get(position).goodsid;
                unitPrice = goodsList.get(position).price;
                refreshTotal();
            }
        });
        // Only fires when goods came from the intent; the server path makes the same click once
        // its load finishes.
        if (!goodsList.isEmpty()) goodsListView.performItemClick(null, 0, 0);//默认选中第一件
        // Online types show the online block instead of the company address and skip the address
        // request.
        if (1 == detailId || 1001 == detailId) {
            companyLayout.setVisibility(View.GONE);
            onlineLayout.setVisibility(View.VISIBLE);
        } else {
            onlineLayout.setVisibility(View.GONE);
            companyLayout.setVisibility(View.VISIBLE);
            loadAddress();
        }
        loadPayTypes();
    }

    public void registerPayReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(payCancelAction);
        intentFilter.addAction(paySuccessAction);
        registerReceiver(payResultReceiver, intentFilter);
    }

    /**
     * Runs on the main thread. Success only records payResultCode 1, and the success screen opens
     * on the next onResume.
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(payCancelAction)) {
                payResultCode = -2;
                loadingDialog.dismiss();
            } else if (action.equals(paySuccessAction)) {
                payResultCode = 1;
                loadingDialog.dismiss();
            }
        }
    };

    /**
     * Renders goods rows, inflating a fresh view on every call. The check icon is set only for the
     * row with ismoren 1; the others keep the layout's default image.
     */
    class GoodsAdapter extends BaseAdapter {
        private ImageView picView;
        private TextView nameView;
        private TextView priceView;
        private ImageView selectView;
        private ArrayList<NewGoods.Data> goods;

        public GoodsAdapter(ArrayList<NewGoods.Data> goods) {
            this.goods = goods;
        }

        @Override
        public int getCount() {
            return goods.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(PayOrderActivity.this, R.layout.item_goodslist, null);
            picView = (ImageView) view.findViewById(R.id.iv_goods_goodsImg);
            nameView = (TextView) view.findViewById(R.id.tv_goods_name);
            priceView = (TextView) view.findViewById(R.id.tv_goods_price);
            selectView = (ImageView) view.findViewById(R.id.iv_goods_select);
            DisplayUtils.loadImage(goods.get(position).picurl, picView);
            nameView.setText(goods.get(position).goodsname);
            priceView.setText("单件商品" + " ¥ " + DisplayUtils.formatPrice(goods.get(position).price.doubleValue()));
            if (goods.get(position).ismoren == 1) {
                selectView.setImageDrawable(getResources().getDrawable(R.mipmap.xuanze));
            }
            return view;
        }
    }

    /**
     * Pay requires login. Online types 1 and 1001 go through the notice dialog first; all others
     * go straight to the working-hours check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_back:
                finish();
                break;
            case R.id.tv_nowPay:
                if (OwnActivity.isLoggedIn()) {
                    if (detailId == 1 || detailId == 1001) {
                        confirmOnline();
                    } else {
                        checkWorkTime();
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.rl_alipay:
                selectPayType(2, alipaySelectImage, wechatSelectImage);
                break;
            case R.id.rl_Wechat:
                selectPayType(1, wechatSelectImage, alipaySelectImage);
                break;
            case R.id.rl_own_address:
            case R.id.rl_own_noaddress:
                // Both address rows open the same editor, and addressState tells it whether an
                // address already exists.
                Intent intent = new Intent(this, AppendAddressActivity.class);
                intent.putExtra("addressState", addressState);
                startActivity(intent);
                break;
            case R.id.ll_order_reduce:
                decreaseNum();
                break;
            case R.id.ll_order_plus:
                increaseNum();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches registerPayReceiver in initData.
        unregisterReceiver(payResultReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics page tracking, paired with the call in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        // Reads the cached own address on every return to this screen. An empty name switches back
        // to the add-address row with addressState 2.
        String appendname = SpUtils.getString(this, "appendname", "");
        String appendphone = SpUtils.getString(this, "appendphone", "");
        String appendcity = SpUtils.getString(this, "appendcity", "");
        String appendtown = SpUtils.getString(this, "appendtown", "");
        if (!TextUtils.isEmpty(appendname)) {
            noAddressLayout.setVisibility(View.GONE);
            ownAddressLayout.setVisibility(View.VISIBLE);
            ownUserNameText.setText(appendname);
            ownUserPhoneText.setText(appendphone);
            ownUserCityText.setText(appendcity);
            ownUserTownText.setText(appendtown);
            addressState = 1;
        } else {
            noAddressLayout.setVisibility(View.VISIBLE);
            ownAddressLayout.setVisibility(View.GONE);
            addressState = 2;
        }
        // A success broadcast received while the screen was in the background opens the success
        // screen with the order details once the user returns.
        if (payResultCode == 1) {
            Intent intent = new Intent(this, PaySuccessActivity.class);
            intent.putExtra("detailid", detailId);
            intent.putExtra("orderid", orderId);
            intent.putExtra("paytype", payType);
            intent.putExtra("totalprice", "" + totalPrice);
            startActivity(intent);
            finish();
        }
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
