/*
 * Shows the payment-success screen after an order is paid, then, after a short countdown, opens a
 * chat session with the contact assigned to that order. initData reads the order from the intent
 * and, for logged-in users, asks the server to assign a manager according to detailId, then starts
 * the countdown handler. The three request methods share the static servicePhone field and cache
 * each returned contact in preferences under the order id. The countdown and the contact button
 * read that cache first and fall back to the phone stored under "DefaultAppraisalServicePhone".
 * Handler messages 1, 2 and 3 step the display from 02 to 01 and then open the session, and
 * tapping contact or leaving the page removes pending messages.
 */
package com.calnobex.admin.sheyipaiapp.ui.identify;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.bean.GetManagerInfo;
import com.calnobex.admin.sheyipaiapp.ui.MainActivity;
import com.calnobex.admin.sheyipaiapp.ui.message.session.ChatSessionHelper;
import com.calnobex.admin.sheyipaiapp.ui.own.LoginActivity;
import com.calnobex.admin.sheyipaiapp.ui.own.OwnIdentifyActivity;
import com.calnobex.admin.sheyipaiapp.ui.own.OwnActivity;
import com.calnobex.admin.sheyipaiapp.utils.GsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.calnobex.admin.sheyipaiapp.utils.RequestFactory;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.TreeMap;

/**订单支付成功
 */

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener{
   private TextView titleName;
    private LinearLayout titleBack;
    private TextView successType, successMoney, contactIdentify, lookOrder, countDownTime;
    private int payType;
    private String totalPrice;
    /**
     * Static, so it is shared by every instance and by the static request methods. It holds the
     * last resolved contact phone, written both by request callbacks on success and by the
     * countdown handler, and it starts empty.
     */
    public static String servicePhone = "";
    private TextView titleFunction2;
    /**
     * Stays false until the first onResume, so only later resumes, such as coming back from the
     * chat screen, reset the countdown text to 00.
     */
    private boolean hasResumed;
    /**
     * Also serves as the preferences key under which the assigned contact phone for this order is
     * cached.
     */
    public String orderId;
    /**
     * Chooses which dispatch request initData sends, and is passed as a string to every chat
     * session opened here.
     */
    private int detailId;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_paysuccess);
        titleName = (TextView) findViewById(R.id.tv_title_name);
        titleName.setText("订单支付成功");
        titleFunction2 = (TextView) findViewById(R.id.tv_title_function2);
        titleFunction2.setText("回到首页");
        titleBack = (LinearLayout) findViewById(R.id.ll_title_back);
        // The back bar is hidden, and although a listener is set on it, its id has no case in
        // onClick, so a tap would fall to the default branch.
        titleBack.setVisibility(View.GONE);
        successType = (TextView) findViewById(R.id.tv_success_type);
        successMoney = (TextView) findViewById(R.id.tv_success_money);
        contactIdentify = (TextView) findViewById(R.id.tv_success_contactIdentify);
        lookOrder = (TextView) findViewById(R.id.tv_success_lookOrder);
        countDownTime = (TextView) findViewById(R.id.tv_success_countDownTime);

        titleFunction2.setOnClickListener(this);
        titleBack.setOnClickListener(this);
        contactIdentify.setOnClickListener(this);
        lookOrder.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Both int extras default to -1 when absent, which matches no pay type and no dispatch
        // code, so the label keeps its layout text and no request is sent.
        detailId = getIntent().getIntExtra("detailid", -1);
        payType = getIntent().getIntExtra("paytype", -1);
        totalPrice = getIntent().getStringExtra("totalprice");
        orderId = getIntent().getStringExtra("orderid");
        if (1 == payType) {
            successType.setText("微信");
        } else if (2 == payType) {
            successType.setText("支付宝");
        }
        successMoney.setText("¥" + totalPrice);

        // Only logged-in users trigger dispatch: 1001 uses the dispatch endpoint, 201 sends
        // orderType "1", 301 sends orderType "2", and any other detailId sends nothing.
        if (OwnActivity.isLoggedIn()) {
            if (detailId == 1001) {
                dispatchOrderToManager(orderId);
            }
            if (detailId == 201) {
                sendManagerOrder(orderId, "1");
            }
            if (detailId == 301) {
                sendManagerOrder(orderId, "2");
            }
        }

        // Calls loginNim with the phone stored under "userPhone" (empty when none is stored)
        // before the countdown can open a chat session.
        LoginActivity.loginNim(PrefsUtils.getString(this, "userPhone", ""));

        // The first tick comes after 2000 ms and the next two after 1500 ms each, so the session
        // opens about 5000 ms after initData unless it is cancelled.
        countDownHandler.sendEmptyMessageDelayed(1, 2000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_function2:
                Intent intent = new Intent(PaySuccessActivity.this, MainActivity.class);
                intent.putExtra("tab", 0);
                startActivity(intent);
                finish();
                break;
            case R.id.tv_success_contactIdentify:
                //联系鉴定师
                if (TextUtils.isEmpty(PrefsUtils.getString(PaySuccessActivity.this, orderId, ""))) {
                    // fetchServicePhone returns the value it read from preferences before its
                    // request completes. Because this branch runs only when that cache is empty,
                    // the phone is normally empty here and the default contact is used.
                    String phone = fetchServicePhone(orderId);
                    if (TextUtils.isEmpty(phone)) {
                        ChatSessionHelper.startSession(PaySuccessActivity.this, PrefsUtils.getString(PaySuccessActivity.this, "DefaultAppraisalServicePhone", ""), detailId + "", null);
                    } else {
                        // Stores the appraisal type under "<phone>_appraisaltype" so code keyed by
                        // the chat partner's phone can find it. The default-contact branch does
                        // not store it.
                        PrefsUtils.putString(CalnoBexApplication.context, phone + "_appraisaltype", detailId + "");
                        ChatSessionHelper.startSession(PaySuccessActivity.this, phone, detailId + "", null);
                    }
                } else {
                    PrefsUtils.putString(CalnoBexApplication.context, PrefsUtils.getString(PaySuccessActivity.this, orderId, "") + "_appraisaltype", detailId + "");
                    ChatSessionHelper.startSession(PaySuccessActivity.this, PrefsUtils.getString(PaySuccessActivity.this, orderId, ""), detailId + "", null);
                }
                // Showing 00 and clearing the handler stops message 3 from opening a second
                // session after the user has already opened one.
                countDownTime.setText("00");
                countDownHandler.removeCallbacksAndMessages(null);
                break;
            case R.id.tv_success_lookOrder:
                startActivity(new Intent(PaySuccessActivity.this, OwnIdentifyActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Posts token, orderType and orderId. The TreeMap keeps the keys in sorted order. When state
     * parses to 0, the first element of data becomes the contact and is cached under orderId, and
     * other states leave everything unchanged.
     */
    public void sendManagerOrder(final String orderId, String orderType) {
        String token = PrefsUtils.getString(CalnoBexApplication.context, "token", "");
        Map<String, String> params = new TreeMap<>();
        params.put("token", token);
        params.put("orderType", orderType);
        params.put("orderId", orderId);

        // Uses the activity as context, while the two static methods below use the application
        // context.
        RequestFactory.postWithSign(PaySuccessActivity.this, "https://api.acme.example/acme-app-web/app/order/orderSendManagerTwo", params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (!TextUtils.isEmpty(response.body())) {
                            GetManagerInfo info = GsonUtils.fromJson(response.body(), GetManagerInfo.class);
                            if (!TextUtils.isEmpty(info.state)) {
                                if (Integer.parseInt(info.state) == 0) {
                                    servicePhone = info.data.get(0);
                                    PrefsUtils.putString(CalnoBexApplication.context, orderId, servicePhone);
                                }
                            }

                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // On failure only a toast is shown, and both the cache and servicePhone
                        // keep their previous values.
                        ToastUtils.showToast(CalnoBexApplication.context, "网络繁忙，请稍后再试!");
                    }
                });
    }

    /**
     * Resets servicePhone to the cached value for the order, starts an asynchronous refresh, and
     * returns immediately. A successful response rewrites servicePhone and the cache later, in the
     * callback.
     */
    public static String fetchServicePhone(final String orderId) {
        String token = PrefsUtils.getString(CalnoBexApplication.context, "token", "");
        Map<String, String> params = new TreeMap<>();
        params.put("token", token);
        params.put("orderId", orderId);
        servicePhone = PrefsUtils.getString(CalnoBexApplication.context, orderId, "");

        RequestFactory.postWithSign(CalnoBexApplication.context, "https://api.acme.example/acme-app-web/app/order/servicePhone", params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (!TextUtils.isEmpty(response.body())) {
                            GetManagerInfo info = GsonUtils.fromJson(response.body(), GetManagerInfo.class);
                            if (!TextUtils.isEmpty(info.state)) {
                                if (Integer.parseInt(info.state) == 0) {
                                    servicePhone = info.data.get(0);
                                    PrefsUtils.putString(CalnoBexApplication.context, orderId, servicePhone);
                                }
                            }

                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.showToast(CalnoBexApplication.context, "网络繁忙，请稍后再试!");
                    }
                });
        // Returns the value assigned from preferences above, not the server response.
        return servicePhone;
    }

    /**
     * Works like sendManagerOrder but without an orderType, and it skips a null parse result.
     * initData ignores its return value, which is only the servicePhone value current at the time
     * of the call.
     */
    public static String dispatchOrderToManager(final String orderId) {
        String token = PrefsUtils.getString(CalnoBexApplication.context, "token", "");
        Map<String, String> params = new TreeMap<>();
        params.put("token", token);
        params.put("orderId", orderId);

        RequestFactory.postWithSign(CalnoBexApplication.context, "https://api.acme.example/acme-app-web/app/order/orderSendManagerDispatch", params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (!TextUtils.isEmpty(response.body())) {
                            GetManagerInfo info = GsonUtils.fromJson(response.body(), GetManagerInfo.class);

                            if (info == null) {
                                return;
                            }

                            if (!TextUtils.isEmpty(info.state)) {
                                if (Integer.parseInt(info.state) == 0) {
                                    servicePhone = info.data.get(0);
                                    PrefsUtils.putString(CalnoBexApplication.context, orderId, servicePhone);
                                }
                            }

                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.showToast(CalnoBexApplication.context, "网络繁忙，请稍后再试!");
                    }
                });

        return servicePhone;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume hasResumed is still false, so the countdown text set by the handler
        // is left alone.
        if(hasResumed){
            countDownTime.setText("00");
        }
        hasResumed = true;
        // Reports the page to the Umeng analytics agent; onPause reports the matching pause.
        MobclickAgent.onResume(PaySuccessActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Pending countdown messages are removed after super.onDestroy, so message 3 cannot start
        // a session from a finished page.
        super.onDestroy();
        // 离开页面后倒计时不再打开会话
        countDownHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Created during field initialization, so it is bound to the looper of the thread that builds
     * the activity, and all three steps run there in order.
     */
    private Handler countDownHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Message 1 resolves the contact the same way the contact button does, but
                    // stores it in servicePhone for message 3. If the cache is empty at 2 s,
                    // servicePhone first becomes the default phone; a fetch callback that succeeds
                    // before 5 s replaces it with the server phone.
                    if (TextUtils.isEmpty(PrefsUtils.getString(PaySuccessActivity.this, orderId, ""))) {
                        String phone = fetchServicePhone(orderId);
                        if (TextUtils.isEmpty(phone)) {
                            servicePhone = PrefsUtils.getString(PaySuccessActivity.this, "DefaultAppraisalServicePhone", "");
                        }
                    } else {
                        servicePhone = PrefsUtils.getString(PaySuccessActivity.this, orderId, "");
                    }

                    countDownHandler.sendEmptyMessageDelayed(2, 1500);
                    countDownTime.setText("02");
                    break;
                case 2:
                    countDownHandler.sendEmptyMessageDelayed(3, 1500);
                    countDownTime.setText("01");
                    break;
                case 3:
                    // Uses whatever servicePhone holds when this message arrives, so a request
                    // callback that ran after message 1 decides the chat partner.
                    ChatSessionHelper.startSession(PaySuccessActivity.this, servicePhone, detailId+"", null);
                    break;
            }
        }
    };

}
