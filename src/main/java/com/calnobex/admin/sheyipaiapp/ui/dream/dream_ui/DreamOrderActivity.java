/*
 * Runs the payment screen for buying an issue of goods with a dream-coin balance. The price, the
 * balance and the pay mode come from the launching Intent, and initData builds the order
 * parameters from them. On the pay button the price is compared with the balance. When funds
 * suffice, the order is posted to the order-generation endpoint, and the returned order id is
 * either paid at once or sent through a bottom password popup whose sixth character starts the
 * prepay call. A successful prepay shows a success message, and messageHandler then closes the
 * dialog and finishes the activity.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.bean.Getcode;
import com.calnobex.admin.sheyipaiapp.bean.Order;
import com.calnobex.admin.sheyipaiapp.utils.DisplayUtils;
import com.calnobex.admin.sheyipaiapp.utils.EncryptUtils;
import com.calnobex.admin.sheyipaiapp.utils.HttpUtils;
import com.calnobex.admin.sheyipaiapp.utils.JsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.LogUtils;
import com.calnobex.admin.sheyipaiapp.utils.SpUtils;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.calnobex.admin.sheyipaiapp.widgets.ConfirmDialog2;
import com.calnobex.admin.sheyipaiapp.widgets.LoadingDialog;
import com.calnobex.admin.sheyipaiapp.widgets.LoadingDialog2;
import com.calnobex.admin.sheyipaiapp.widgets.PasswordInputView;
import com.calnobex.admin.sheyipaiapp.widgets.PayPassPopup;

import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * description: 余梦--订单
 *
 */

public class DreamOrderActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTitle;
    private LinearLayout llTitleBack;
    private TextView tvTotalMoney;
    private TextView tvOwnMoney;
    private EditText etMessage;
    private TextView tvNowPay;
    private TextView tvAgree;

    private String goodsIssueId;
    private String buyAmount;
    /**
     * Built once in initData and reused by every pay click; onClick only overwrites dreamWord when
     * the message field has text.
     */
    private Map<String, String> orderParams;
    /**
     * Read from the "password" extra with a default of -1. With any value other than 0 or 1, a
     * created order is neither paid nor given a password popup.
     */
    private int payType; //0:直接支付 1:先输入支付密码
    /**
     * Created in initData and shared by every requestCustomPay call; the success path changes its
     * message to "支付成功" and leaves it showing for messageHandler to dismiss.
     */
    private LoadingDialog2 payProgressDialog;
    private PayPassPopup payPassPopup;
    private PasswordInputView payPassInput;

    @Override
    protected void initView() {
        setContentView(R.layout.dream_activity_order);
        tvTitle = (TextView) findViewById(R.id.tv_title_name);
        tvTitle.setText("订单支付");
        llTitleBack = (LinearLayout) findViewById(R.id.ll_title_back);
        tvTotalMoney = (TextView) findViewById(R.id.tv_do_totalMoney);
        tvOwnMoney = (TextView) findViewById(R.id.tv_do_ownMoney);
        tvNowPay = (TextView) findViewById(R.id.tv_do_nowPay);
        tvAgree = (TextView) findViewById(R.id.tv_do_agree);
        etMessage = (EditText) findViewById(R.id.et_do_message);

        llTitleBack.setOnClickListener(this);
        tvNowPay.setOnClickListener(this);
        tvAgree.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // A missing extra yields -1, which generateDreamOrder treats as neither pay mode.
        payType = intent.getIntExtra("password", -1);
        goodsIssueId = getIntent().getStringExtra("goodsissueid");
        buyAmount = getIntent().getStringExtra("buyAmount");
        String ownBalance = getIntent().getStringExtra("ownBalance");
        // The displayed strings are parsed as long in onClick, so these extras must hold whole
        // numbers for the balance check to work.
        tvTotalMoney.setText(buyAmount);
        tvOwnMoney.setText(ownBalance);

        String token = SpUtils.getString(this, "token", "");
        // The message field is read while the screen is being set up. When it is empty,
        // DisplayUtils supplies a dream word for a random index from 0 to 3 (nextInt(4) never
        // returns 4).
        String dreamWord = etMessage.getText().toString();
        if (TextUtils.isEmpty(dreamWord)) {
            Random random = new Random();
            dreamWord = DisplayUtils.getDreamWord(random.nextInt(4));
        }
        //订单request
        orderParams = new TreeMap<>();
        // SpUtils returns "" when no token is stored, and the request is sent with that value.
        orderParams.put("token", token);
        orderParams.put("dreamWord", dreamWord);
        orderParams.put("goodsissueId", goodsIssueId);
        orderParams.put("buyAmount", buyAmount);

        payProgressDialog = new LoadingDialog2(DreamOrderActivity.this);
        payProgressDialog.setMessage("支付中");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_back:
                finish();
                break;
            // Price and balance are parsed back from the TextViews and compared. For example, a
            // total of 500 against a balance of 300 opens the top-up dialog, while 300 against 300
            // goes on to order because only a strictly larger total blocks.
            case R.id.tv_do_nowPay:
                //1、余额与梦币作比较
                if (Long.parseLong(tvTotalMoney.getText().toString().trim()) >
                        Long.parseLong(tvOwnMoney.getText().toString().trim())) {
                    final ConfirmDialog2 dialog2 = new ConfirmDialog2(DreamOrderActivity.this);
                    dialog2.setMessage("您好，您的余额不足，请先充值！");
                    dialog2.setButtonTexts("取消", "去充值");
                    dialog2.show();
                    dialog2.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public void onCancel() {
                            dialog2.dismiss();
                        }

                        @Override
                        public void onConfirm() {
                            // Only opens the charge screen; this activity stays underneath and
                            // keeps its old balance text.
                            startActivity(new Intent(DreamOrderActivity.this, DreamChargeActivity.class));
                            dialog2.dismiss();
                        }
                    });
                } else {
                    // Any non-empty text counts, whitespace included, and it replaces the random
                    // word chosen in initData.
                    if (etMessage.length() > 0) orderParams.put("dreamWord", etMessage.getText().toString()); // 用户写了梦想宣言时用它
                    generateDreamOrder(orderParams);
                }
                break;
            case R.id.tv_do_agree:
                startActivity(new Intent(this, DreamPayAgreeActivity.class));
                break;
        }
    }


    /**
     * 支付密码对话框
     */
    private void showPayPassDialog(final String orderId) {
        // A new popup is built on each call, so earlier instances are not reused;
        // payPassClickListener handles its back and forgot-password taps.
        payPassPopup = new PayPassPopup(DreamOrderActivity.this, payPassClickListener);
        payPassPopup.setBackgroundDrawable(new BitmapDrawable());
        payPassPopup.setFocusable(true);
        // The password field lives inside the popup's own view, so it is looked up there rather
        // than in the activity layout.
        payPassInput = (PasswordInputView) payPassPopup.popupView.findViewById(R.id.again_paypswd_pet);
        payPassInput.setOnCancelDialogImp(new PasswordInputView.OnCancelDialogListener() {
            @Override
            public void onCancelDialog() {
                // Guarded because the field is set to null after dismissal, and the cancel
                // callback may arrive when no popup is held.
                if (payPassPopup != null) {
                    payPassPopup.dismiss();
                    payPassPopup = null;
                }
            }
        });
        //设置背景半透明
        setWindowAlpha(0.6f);
        //获取焦点并显示在最底层
        payPassPopup.showAtLocation((View) payPassPopup.popupView.findViewById(R.id.sl_pay_pass),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Focus has to be on the password view before the delayed keyboard request below, or
        // showSoftInput has no focused target.
        payPassInput.setFocusable(true);
        payPassInput.setFocusableInTouchMode(true);
        payPassInput.requestFocus();
        //自动弹出软键盘
        new Timer().schedule(new TimerTask() {
            public void run() {
                // Runs on the Timer's thread 300 ms after scheduling, which is after
                // showAtLocation has displayed the popup.
                InputMethodManager inputManager = (InputMethodManager)
                payPassInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(payPassInput, 0);
            }
        },
        300);
        //监听支付密码输入
        payPassInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every text change, but only an exact length of 6 sends the password.
                // For example, "12345" waits, while the sixth digit sends "123456" with orderId
                // and closes the popup.
                if (s.toString().length() == 6) {
                    //梦币订制
                    requestCustomPay(s.toString(), orderId);
                    payPassPopup.dismiss();
                }
            }
        });
        // Every way the popup closes (six digits, back, forgot password, cancel) passes through
        // here, so the dimmed window is always restored to full opacity.
        payPassPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //恢复背景原样
                setWindowAlpha(1f);
            }
        });
    }

    /**
     * 点击事件监听
     */
    private View.OnClickListener payPassClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_payPassBack:
                    payPassPopup.dismiss();
                    break;
                // The popup is dismissed after the new activity is started; that dismissal also
                // triggers the alpha restore.
                case R.id.tv_forgetPayPass:
                    startActivity(new Intent(DreamOrderActivity.this, FindPayPassActivity.class));
                    payPassPopup.dismiss();
                    break;
            }
        }
    };


    /**
     * 梦币订制预支付
     */
    private void requestCustomPay(final String payPass, String orderId) {
        // Used for both pay modes: payType 0 passes an empty password, and payType 1 passes the
        // six typed characters.
        payProgressDialog.show();
        String token = SpUtils.getString(this, "token", "");
        Map<String, String> customPayRequest = new TreeMap<>();
        customPayRequest.put("token", token);
        customPayRequest.put("orderId", orderId);
        // EncryptUtils transforms the password before it enters the request map, so the plain text
        // is not put into the parameters.
        customPayRequest.put("payPassword", EncryptUtils.encrypt(payPass));

        HttpUtils.buildRequest(this,
                "https://203.0.113.10:8888/dream-app-web/app/custompay/getCustomPayPrepay", customPayRequest)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Success needs HTTP 200, a non-empty body and a state that parses to 0.
                        // Another state shows the server's msg, an empty body just closes the
                        // dialog, and any other HTTP code is only logged.
                        if (response.code() == 200) {
                            if (!TextUtils.isEmpty(response.body())) {
                                Getcode getcode = JsonUtils.fromJson(response.body(), Getcode.class);
                                if (!TextUtils.isEmpty(getcode.state) && Integer.parseInt(getcode.state) == 0) {
                                    payProgressDialog.setMessage("支付成功");
                                    // The dialog stays up showing the success text for 2000 ms
                                    // before messageHandler takes over.
                                    messageHandler.sendEmptyMessageDelayed(1, 2000);
                                } else {
                                    payProgressDialog.dismiss();
                                    ToastUtils.showToast(CalnoBexApplication.context, getcode.msg);
                                }
                            } else payProgressDialog.dismiss();
                        } else {
                            payProgressDialog.dismiss();
                            LogUtils.logError("CalnoBex-error", response.code() + "");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Always dismisses the progress dialog and shows a generic busy message,
                        // whatever the cause of the failure.
                        super.onError(response);
                        payProgressDialog.dismiss();
                        ToastUtils.showToast(CalnoBexApplication.context, "网络繁忙，请稍后再试!");
                    }
                });
    }

    /**
     * Ends the success path in two steps. Message 1 dismisses payProgressDialog and queues message
     * 2, which then finishes the activity, so the dialog is closed before the window goes away.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    payProgressDialog.dismiss();
                    messageHandler.sendEmptyMessage(2);
                    break;
                case 2:
                    finish();
                    break;
            }
        }
    };

    /**
     * 生成余梦订单
     */
    private void generateDreamOrder(Map<String, String> requestParams) {
        // A fresh dialog is made per call and captured by the callback; each branch below
        // dismisses it before any payment step or message.
        final LoadingDialog loadingDialog = new LoadingDialog(DreamOrderActivity.this);
        loadingDialog.setMessage("生成订单");
        loadingDialog.show();

        HttpUtils.buildRequest(this,
                "https://203.0.113.10:8888/dream-app-web/app/order/generateDreamOrder", requestParams)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.code() == 200) {
                            if (!TextUtils.isEmpty(response.body())) {
                                Order order = JsonUtils.fromJson(response.body(), Order.class);
                                // State 0 means the order was created, and order.data must then
                                // hold at least one entry because its first element is used as the
                                // order id.
                                if (!TextUtils.isEmpty(order.state) && Integer.parseInt(order.state) == 0) {
                                    loadingDialog.dismiss();
									if (payType == 0) {
									    // Direct mode skips the popup and pays with an empty
									    // password string, which EncryptUtils still processes
									    // before sending.
									    requestCustomPay("", order.data.get(0));
									} else if (payType == 1) {
									    //支付密码弹框
									    showPayPassDialog(order.data.get(0));
									}
                                } else {
                                    // The server's msg is shown as is; the screen stays open so
                                    // the user can try again.
                                    loadingDialog.dismiss();
                                    ToastUtils.showToast(CalnoBexApplication.context, order.msg);
                                }
                            } else loadingDialog.dismiss();
                        } else {
                            // A non-200 reply gives the user no message; the code is only written
                            // to the error log.
                            loadingDialog.dismiss();
                            LogUtils.logError("CalnoBex-error", response.code() + "");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        loadingDialog.dismiss();
                        ToastUtils.showToast(CalnoBexApplication.context, "网络繁忙，请稍后再试!");
                    }
                });
    }

    /**
     * 设置窗口背景透明度
     *
     * @param bgAlpha 透明度
     */
    private void setWindowAlpha(Float bgAlpha) {
        // Changes the alpha of the whole activity window: 0.6 while the password popup is open and
        // 1 once it is dismissed.
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.alpha = bgAlpha;
        // The dim flag is added on every call and never cleared here, so restoring opacity relies
        // on the alpha value alone.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.getWindow().setAttributes(layoutParams);
    }
}
