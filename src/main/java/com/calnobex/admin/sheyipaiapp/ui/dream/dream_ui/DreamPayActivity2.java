/*
 * Runs the checkout screen for either a top-up or a pig purchase. It reads the amount and purchase
 * kind from the launching intent, loads the selectable payment methods and the user's payment
 * password, and waits for the pay button. submitPay creates a server record; the order id it
 * returns goes to the prepay endpoint for the chosen method, and that reply either drives the
 * Alipay SDK on a worker thread or sends a WeChat PayReq. Alipay results come back through
 * payHandler, while broadcast outcomes reach payResultReceiver, which sets resultCode so that
 * onResume opens the success screen. The fields token, payType, amount, buyingPig and
 * loadingDialog are shared by the whole chain and must be set before the first request goes out.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.pay.PayResult;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.bean.Order;
import com.calnobex.admin.sheyipaiapp.bean.PayType;
import com.calnobex.admin.sheyipaiapp.bean.WeixinConfig;
import com.calnobex.admin.sheyipaiapp.ui.dream.domain.UserBalance;
import com.calnobex.admin.sheyipaiapp.ui.own.LoginActivity;
import com.calnobex.admin.sheyipaiapp.ui.own.OwnActivity;
import com.calnobex.admin.sheyipaiapp.utils.DisplayUtils;
import com.calnobex.admin.sheyipaiapp.utils.HttpUtils;
import com.calnobex.admin.sheyipaiapp.utils.JsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.LogUtils;
import com.calnobex.admin.sheyipaiapp.utils.SpUtils;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.calnobex.admin.sheyipaiapp.widgets.LoadingDialog2;
import com.calnobex.admin.sheyipaiapp.widgets.PowerListView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 支付Activity
 *
 */
public class DreamPayActivity2 extends BaseActivity implements View.OnClickListener {

    // 标题
    private TextView titleTextView;
    // 返回键
    private LinearLayout backLayout;
    // 支付金额
    private TextView totalMoneyView;
    // 支付方式列表
    private PowerListView payTypeList;
    // 立即支付
    private TextView payNowButton;
    // 支付方式列表适配器
    private PayTypeAdapter payTypeAdapter;
    // 支付结果广播的Action
    public static String CANCEL_ACTION = "cancel";
    /**
     * These actions are heard only while the receiver registered in initData is live, and on API
     * 33 and later only broadcasts from inside this app are delivered.
     */
    public static String SUCCESS_ACTION = "success";
    // 支付宝支付结果消息
    private static final int SDK_PAY_FLAG = 1;
    /**
     * payHandler handles this code by toasting msg.obj, but within this class only SDK_PAY_FLAG
     * messages are ever sent.
     */
    private static final int SDK_CHECK_FLAG = 2;
    // 微信Api
    private IWXAPI wxApi;
    // 支付类型列表
    private ArrayList<PayType.Data> payTypes = new ArrayList<>();
    // 用户Token
    private String token;
    // 上一次的订单号
    private String lastOrderId;
    // 选择的支付方式
    private int payType;
    // 支付类型
    private static final int PAY_ALI = 2;
    /**
     * These values match the paytype numbers in the server list and the payType string sent by
     * submitPay, so 1 means WeChat and 2 means Alipay all along the chain.
     */
    private static final int PAY_WECHAT = 1;
    // 支付风险协议
    private TextView agreeView;
    // 交易的猪宝宝种类
    private int pigType;
    // 加载动画
    private LoadingDialog2 loadingDialog;
    // 交易金额
    private String amount;
    // 是否正在购买猪宝宝
    private boolean buyingPig;
    // 用来判断是否跳转到成功界面的变量
    private int resultCode = 0;
    // 服务器返回的用户的支付密码
    private int payPassword;

    /**
     * Created on the main thread, so handleMessage runs there; this lets the Alipay worker thread
     * hand its result map to code that shows toasts and starts activities.
     */
    private Handler payHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the raw map returned by PayTask.payV2, which PayResult parses so
                    // that its status can be compared as a string.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.parse();// 解析支付返回的内容
                    String resultStatus = payResult.getResultStatus();// 判断resultStatus 为9000则代表支付成功
                    // On success the pig type is saved under "pigType", and the success screen
                    // gets the same amount, password and purchase kind that onResume would pass.
                    // This screen then finishes, so pressing back does not return to checkout.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 支付成功
                        SpUtils.putInt(DreamPayActivity2.this, "pigType", pigType);
                        Intent intent = new Intent(DreamPayActivity2.this, Dm_ChargeSuccessActivity.class);
                        intent.putExtra("amount", amount);
                        intent.putExtra("password", payPassword);
                        intent.putExtra("isBuyPig", buyingPig);
                        startActivity(intent);
                        finish();
                    } else {
                        // This status only shows a pending message and leaves resultCode
                        // untouched; every other non-success status falls into the inner branch,
                        // which picks a message and sets resultCode to -2.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtils.showToast(DreamPayActivity2.this, "支付结果确认中");
                        } else {
                            if (TextUtils.equals(resultStatus, "6002")) {
                                ToastUtils.showToast(DreamPayActivity2.this, "网络在开小差，稍后重试！");
                            } else if (TextUtils.equals(resultStatus, "6001")) {
                                ToastUtils.showToast(DreamPayActivity2.this, "支付取消");
                            } else {
                                ToastUtils.showToast(DreamPayActivity2.this, "支付失败");
                            }
                            // -2 marks the attempt as unpaid, so the resultCode == 1 check in
                            // onResume does not forward to the success screen.
                            resultCode = -2;
                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    ToastUtils.showToast(DreamPayActivity2.this, "检查结果为：" + msg.obj);
                    break;
                }
            }
        }
    };

    @Override
    protected void initViews() {
        // initData reads the views found here, such as totalMoneyView and payTypeList, so it
        // relies on this method having run first.
        setContentView(R.layout.dream_activity_pay2);

        titleTextView = (TextView) findViewById(R.id.tv_title_name);
        titleTextView.setText("订单支付");
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        totalMoneyView = (TextView) findViewById(R.id.tv_do_totalMoney);
        payTypeList = (PowerListView) findViewById(R.id.pl_do_payType);
        payNowButton = (TextView) findViewById(R.id.tv_do_nowPay);
        agreeView = (TextView) findViewById(R.id.tv_do_agree);

        // All three views share this activity's onClick, which dispatches on the view id.
        backLayout.setOnClickListener(this);
        payNowButton.setOnClickListener(this);
        agreeView.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        // The receiver is registered before any payment request can start, and onDestroy
        // unregisters it.
        registerPayReceiver();
        // Launch contract: "amount" must be a numeric string because it is parsed below, "pigType"
        // falls back to -1 when absent, and "isBuyPig" decides whether submitPay creates a pig
        // record or a recharge record.
        pigType = getIntent().getIntExtra("pigType", -1);
        amount = getIntent().getStringExtra("amount");
        buyingPig = getIntent().getBooleanExtra("isBuyPig", false);
        // For example, an extra of "12.5" is parsed to 12.5 before DisplayUtils.formatPrice
        // formats it for display.
        totalMoneyView.setText(DisplayUtils.formatPrice(Double.parseDouble(amount)));

        payTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selection is single-choice: every item's isMoren is cleared, the tapped one is
                // set to 1, and the list is redrawn so only that row shows the selected icon. Its
                // paytype then becomes payType, so tapping the second of two rows leaves their
                // isMoren at 0 and 1.
                for (PayType.Data data : payTypes
                        ) {
                    data.isMoren = 0;
                }
                payTypes.get(position).isMoren = 1;
                payTypeAdapter.notifyDataSetChanged();
                payType = payTypes.get(position).paytype;
            }
        });
        // Both requests run independently and fill different fields: one sets payPassword, the
        // other fills the pay type list and its default choice.
        loadUserBalance();
        loadPayTypes();

    }

    public void registerPayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(CANCEL_ACTION);
        filter.addAction(SUCCESS_ACTION);
        // On API 33 and later RECEIVER_NOT_EXPORTED is passed, so other apps cannot deliver these
        // actions; older versions register without the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payResultReceiver, filter);
        }
    }

    /**
     * 监听支付结果
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Either action closes the dialog opened in submitPay, but only SUCCESS_ACTION sets
            // resultCode to 1, which onResume turns into the move to the success screen.
            if (action.equals(CANCEL_ACTION)) {
                resultCode = -2;
                loadingDialog.dismiss();
            } else if (action.equals(SUCCESS_ACTION)) {
                resultCode = 1;
                loadingDialog.dismiss();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_back:
                finish();
                break;
            case R.id.tv_do_nowPay:
                // Paying needs a login; without one the user is sent to LoginActivity and no
                // request is made.
                if (OwnActivity.isLoggedIn()) {
                    submitPay();
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.tv_do_agree:
                startActivity(new Intent(this, DreamPayAgreeActivity.class));
                break;
        }
    }

    /**
     * 支付方式列表适配器
     *
     */
    class PayTypeAdapter extends BaseAdapter {
        /**
         * Holds the same list object as payTypes, so isMoren changes made by the click listener
         * appear after notifyDataSetChanged. The view fields below only ever refer to the row
         * built last.
         */
        private ArrayList<PayType.Data> payItems;
        // 支付图标
        private ImageView payIcon;
        // 支付提示图标
        private ImageView payTipIcon;
        // 支付选择图标
        private ImageView paySelectIcon;
        // 支付名称
        private TextView payNameView;

        public PayTypeAdapter(ArrayList<PayType.Data> payItems) {
            this.payItems = payItems;
        }

        @Override
        public int getCount() {
            return payItems.size();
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
            // Each call inflates a fresh row and ignores convertView, so every row starts with the
            // layout's own icon, and only an item with isMoren == 1 gets the selected drawable.
            View convert = View.inflate(DreamPayActivity2.this, R.layout.item_paytype, null);
            payIcon = (ImageView) convert.findViewById(R.id.iv_payImg);
            payNameView = (TextView) convert.findViewById(R.id.tv_payName);
            payTipIcon = (ImageView) convert.findViewById(R.id.iv_payTip);
            paySelectIcon = (ImageView) convert.findViewById(R.id.iv_paySelect);

            DisplayUtils.loadImage(payItems.get(position).paypic, payIcon);
            payNameView.setText(payItems.get(position).payname);
            if (payItems.get(position).isMoren == 1) {
                paySelectIcon.setImageDrawable(getResources().getDrawable(R.mipmap.xuanze));
            }

            return convert;
        }
    }

    /**
     * 获取支付方式列表
     */
    private void loadPayTypes() {
        Map<String, String> params = new TreeMap<>();
        // This request sends an empty parameter map.
        HttpUtils.buildRequest(this, "https://api.example/shop-app-web/app/pay/getPayType", params).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtils.showToast(CalnoBexApplication.context, "网络繁忙，请稍后再试!");
            }

            @Override
            public void onSuccess(Response<String> response) {
                if (response.code() == 200) {
                    if (!TextUtils.isEmpty(response.body())) {
                        PayType result = JsonUtils.fromJson(response.body(), PayType.class);
                        // Only a state of "0" counts as success; a blank or any other state shows
                        // the server's msg instead.
                        if (!TextUtils.isEmpty(result.state) && Integer.parseInt(result.state) == 0) {
                            // New entries are appended to payTypes, then the first one is marked
                            // as the default and its paytype is taken as payType. A user who never
                            // taps a row therefore pays with the first method.
                            payTypes.addAll(result.data);
                            payTypeAdapter = new PayTypeAdapter(payTypes);
                            payTypeList.setAdapter(payTypeAdapter);
                            payTypes.get(0).setIsMoren(1);
                            payType = payTypes.get(0).paytype;
                        } else {
                            ToastUtils.showToast(CalnoBexApplication.context, result.msg);
                        }


                    }
                }
            }
        });
    }

    /**
     * 生成交易记录ID
     *
     * @param params 参数
     */
    private void generateRechargeRecord(Map<String, String> params) {
        // For a top-up, the server returns an order id in data[0]. That id goes to the prepay
        // request for the current payType and is also kept in lastOrderId.
        HttpUtils.buildRequest(this, "https://203.0.113.10:8888/dream-app-web/app/recharge/generateRechargeRecords", params).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                loadingDialog.dismiss();
                ToastUtils.showToast(CalnoBexApplication.context, "网络繁忙，请稍后再试!");
            }

            @Override
            public void onSuccess(Response<String> response) {
                if (response.code() == 200) {
                    if (!TextUtils.isEmpty(response.body())) {
                        Order order = JsonUtils.fromJson(response.body(), Order.class);
                        if (!TextUtils.isEmpty(order.state) && Integer.parseInt(order.state) == 0) {
                            if (payType == PAY_ALI) { // 走支付宝支付
                                loadAliPrepay(order.data.get(0));
                            } else if (payType == PAY_WECHAT) { // 走微信支付
                                loadWeChatPrepay(order.data.get(0));
                            }
                            lastOrderId = order.data.get(0);
                        } else {
                            // The loading dialog is closed on each path that ends the chain with a
                            // message.
                            loadingDialog.dismiss();
                            ToastUtils.showToast(CalnoBexApplication.context, order.msg);
                        }
                    }
                } else {
                    // A reply that is not HTTP 200 is only logged with its code.
                    LogUtils.logError("PayApp-error", response.code() + "");
                }
            }
        });
    }

    /**
     * 向服务器请求支付宝支付信息
     */
    private void loadAliPrepay(final String orderId) {
        // Needs token to have been set by submitPay. attach tells the server which kind of record
        // the order belongs to: "2" for a pig purchase, "1" for a recharge.
        Map<String, String> params = new TreeMap<>();
        params.put("token", token);
        params.put("orderId", orderId);
        if (buyingPig) {
            params.put("attach", "2");
        } else {
            params.put("attach", "1");
        }
        HttpUtils.buildRequest(this, "https://203.0.113.10:8888/dream-app-web/app/rechargePay/getAliPrepay", params).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                loadingDialog.dismiss();
                ToastUtils.showToast(CalnoBexApplication.context, "网络繁忙，请稍后再试!");
            }

            @Override
            public void onSuccess(Response<String> response) {
                if (response.code() == 200) {
                    if (!TextUtils.isEmpty(response.body())) {
                        Order order = JsonUtils.fromJson(response.body(), Order.class);
                        // On success, data[0] is the order string handed straight to the Alipay
                        // SDK; the dialog stays open until the SDK call returns on the worker
                        // thread.
                        if (!TextUtils.isEmpty(order.state) && Integer.parseInt(order.state) == 0) {
                            // 走支付宝支付
                            startAliPay(order.data.get(0));
                        } else {
                            loadingDialog.dismiss();
                            ToastUtils.showToast(CalnoBexApplication.context, order.msg);
                        }
                    }
                }
            }
        });
    }

    /**
     * 通过微信进行支付
     */
    private void startWxPay(String appid, String partnerid, String prepayid, String noncestr, String timestamp, String sign) {
        // 获取微信Api
        wxApi = WXAPIFactory.createWXAPI(this, appid);
        // The API object is created and registered with the appid that came back in this prepay
        // reply before the request is sent. Nothing here closes the loading dialog; only
        // payResultReceiver does that for this path.
        wxApi.registerApp(appid);
        // 封装微信支付的参数
        PayReq req = new PayReq();
        req.appId = appid; // 微信开放平台审核通过的应用APPID
        req.partnerId = partnerid; // 微信支付分配的商户号
        req.prepayId = prepayid; // 预支付订单
        req.packageValue = "Sign=WXPay"; // 固定值Sign=WXPay
        req.nonceStr = noncestr;
        req.timeStamp = timestamp;
        req.sign = sign;    // 签名
        // 启动支付
        wxApi.sendReq(req);
    }

    /**
     * 向服务器请求微信支付信息
     */
    private void loadWeChatPrepay(final String orderId) {
        // Builds the same parameters as loadAliPrepay; only the endpoint and the shape of the
        // reply differ.
        Map<String, String> params = new TreeMap<>();
        params.put("token", token);
        params.put("orderId", orderId);
        if (buyingPig) {
            params.put("attach", "2");
        } else {
            params.put("attach", "1");
        }
        HttpUtils.buildRequest(this, "https://203.0.113.10:8888/dream-app-web/app/rechargePay/getWeChatPrepay", params).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                loadingDialog.dismiss();
                ToastUtils.showToast(CalnoBexApplication.context, "网络繁忙，请稍后再试!");
            }

            @Override
            public void onSuccess(Response<String> response) {
                if (response.code() == 200) {
                    if (!TextUtils.isEmpty(response.body())) {
                        WeixinConfig config = JsonUtils.fromJson(response.body(), WeixinConfig.class);
                        if (!TextUtils.isEmpty(config.state) && Integer.parseInt(config.state) == 0) {
                            // All six fields come from data[0] of the reply and are passed
                            // unchanged to startWxPay.
                            startWxPay(config.data.get(0).appid, config.data.get(0).partnerid, config.data.get(0).prepayid, config.data.get(0).noncestr, config.data.get(0).timestamp, config.data.get(0).sign);
                        } else {
                            loadingDialog.dismiss();
                            ToastUtils.showToast(CalnoBexApplication.context, config.msg);
                        }
                    }
                }
            }
        });
    }

    /**
     * 支付宝支付业务
     */
    private void startAliPay(final String orderInfo) {

        // payV2 blocks until the Alipay flow ends, so it runs on a new thread rather than the main
        // thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(DreamPayActivity2.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                loadingDialog.dismiss();
                // The result map is posted as an SDK_PAY_FLAG message so that payHandler acts on
                // it on the main thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 获取用户余额信息
     */
    private void loadUserBalance() {

        // The token is read into a local variable here; the token field used by the prepay
        // requests is set only by submitPay.
        String token = SpUtils.getString(this, "token", "");
        Map<String, String> params = new TreeMap<>();
        params.put("token", token);

        HttpUtils.buildRequest(this, "https://203.0.113.10:8888/dream-app-web/app/custompay/getUserBalance", params).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtils.showToast(CalnoBexApplication.context, "网络繁忙，请稍后再试!");
            }

            @Override
            public void onSuccess(Response<String> response) {
                if (response.code() == 200) {
                    if (!TextUtils.isEmpty(response.body())) {
                        final UserBalance balance = JsonUtils.fromJson(response.body(), UserBalance.class);
                        if (!TextUtils.isEmpty(balance.state)) {
                            if (Integer.parseInt(balance.state) == 0) {
                                // payPassword stays 0 when the list is empty or the state is not
                                // 0; its only use is as an extra for the success screen.
                                if (balance.data.size() > 0) {
                                    payPassword = balance.data.get(0).paypassword;
                                }
                            } else {
                                ToastUtils.showToast(CalnoBexApplication.context, balance.msg);
                            }
                        } else {
                            // A blank state gets a generic retry message, because there is no
                            // server msg to show.
                            ToastUtils.showToast(CalnoBexApplication.context, "网络繁忙，请刷新重试!");
                        }
                    }
                }
            }
        });
    }

    /**
     * 提交支付请求
     */
    private void submitPay() {

        // 获取Token
        token = SpUtils.getString(this, "token", "");
        // Pig purchases send totalPrice and pigType to generatePigRecord, while top-ups send
        // recPrice to generateRechargeRecord; both add payType "1" or "2". For example, buying pig
        // type 3 for "99" with Alipay sends token, totalPrice=99, pigType=3 and payType=2.
        Map<String, String> params = new TreeMap<>();
        params.put("token", this.token);
        if (buyingPig) {
            params.put("totalPrice", amount);
            params.put("pigType", pigType + "");

            // A new dialog is built on every tap and stored in the shared field, which the later
            // callbacks, the Alipay thread and the receiver all dismiss.
            loadingDialog = new LoadingDialog2(this);
            loadingDialog.setMessage("提交中");
            if (PAY_WECHAT == payType) {
                // WeChat is tried only when its client is installed; otherwise a toast shows and
                // no dialog or request appears. If payType matches neither constant, nothing is
                // sent.
                if (DisplayUtils.isWeChatInstalled()) {
                    loadingDialog.show();
                    params.put("payType", "1");
                    generatePigRecord(params);
                } else {
                    ToastUtils.showToast(CalnoBexApplication.context, "请先装微信客户端");
                }

            } else if (PAY_ALI == payType) {
                loadingDialog.show();
                params.put("payType", "2");
                generatePigRecord(params);
            }
        } else {
            params.put("recPrice", amount);
            // The top-up branch makes the same checks as the pig branch; only the price key and
            // the next request differ.
            loadingDialog = new LoadingDialog2(this);
            loadingDialog.setMessage("提交中");
            if (PAY_WECHAT == payType) {
                if (DisplayUtils.isWeChatInstalled()) {
                    loadingDialog.show();
                    params.put("payType", "1");
                    generateRechargeRecord(params);
                } else {
                    ToastUtils.showToast(CalnoBexApplication.context, "请先装微信客户端");
                }

            } else if (PAY_ALI == payType) {
                loadingDialog.show();
                params.put("payType", "2");
                generateRechargeRecord(params);
            }
        }
    }

    /**
     * 生成已购买猪宝宝记录
     *
     * @param params 请求参数
     */
    private void generatePigRecord(Map<String, String> params) {
        // Handles the reply the same way as generateRechargeRecord, but for a pig purchase.
        // Because buyingPig is true here, the prepay request that follows sends attach "2".
        HttpUtils.buildRequest(this, "https://203.0.113.10:8888/dream-app-web/app/recharge/generatePigRecord", params).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                loadingDialog.dismiss();
                ToastUtils.showToast(CalnoBexApplication.context, "网络繁忙，请稍后再试!");
            }

            @Override
            public void onSuccess(Response<String> response) {
                if (response.code() == 200) {
                    if (!TextUtils.isEmpty(response.body())) {
                        Order order = JsonUtils.fromJson(response.body(), Order.class);
                        if (!TextUtils.isEmpty(order.state) && Integer.parseInt(order.state) == 0) {
                            if (payType == PAY_ALI) { // 走支付宝支付
                                loadAliPrepay(order.data.get(0));
                            } else if (payType == PAY_WECHAT) { // 走微信支付
                                loadWeChatPrepay(order.data.get(0));
                            }
                            lastOrderId = order.data.get(0);
                        } else {
                            loadingDialog.dismiss();
                            ToastUtils.showToast(CalnoBexApplication.context, order.msg);
                        }
                    }

                } else {
                    LogUtils.logError("PayApp-error", response.code() + "");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerPayReceiver in initData, so the receiver stops when the screen is
        // destroyed.
        unregisterReceiver(payResultReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟页面统计
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        // After a SUCCESS_ACTION broadcast has set resultCode to 1, showing this screen again
        // forwards straight to the success screen with the same extras as payHandler and finishes.
        // A value of 0 or -2 leaves the checkout on screen.
        if (resultCode == 1) {
            SpUtils.putInt(this, "pigType", pigType);
            Intent intent = new Intent(this, Dm_ChargeSuccessActivity.class);
            intent.putExtra("amount", amount);
            intent.putExtra("password", payPassword);
            intent.putExtra("isBuyPig", buyingPig);
            startActivity(intent);
            finish();
        }
        super.onResume();
        // 友盟页面统计
        MobclickAgent.onResume(this);
    }
}
