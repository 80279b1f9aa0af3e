/*
 * Lets the user reset the payment password after proving ownership of a phone number by SMS code.
 * sendCode checks the phone and asks the server for a code, then starts CodeCountDownTimer, which
 * blocks the button for sixty seconds. submit checks all fields in order, encrypts the new
 * password and its repeat, and posts them with the stored token. On success it saves the encrypted
 * password locally and uses handler messages 1 and then 2 to close the loading dialog and, one
 * second later, the screen. Any key press opens a confirm dialog instead of leaving directly.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.bean.Getcode;
import com.calnobex.admin.sheyipaiapp.utils.EncryptUtils;
import com.calnobex.admin.sheyipaiapp.utils.HttpUtils;
import com.calnobex.admin.sheyipaiapp.utils.JsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.SpUtils;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.calnobex.admin.sheyipaiapp.widgets.ConfirmDialog2;
import com.calnobex.admin.sheyipaiapp.widgets.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *找回支付密码界面
 */
public class FindPayPassActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backLayout;
    private TextView titleView, subtitleView, getCodeView, submitView;
    private EditText phoneEdit, codeEdit, passEdit, confirmPassEdit;
    private CodeCountDownTimer countDownTimer;
    /**
     * Read from the intent with -1 as the default; only values 1 and 2 change the subtitle.
     */
    private int passType;
    /**
     * Created new in each submit call and dismissed by its callbacks or by handler message 1.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void initViews() {
        setContentView(R.layout.dream_activity_findpaypass);
        titleView = (TextView) findViewById(R.id.tv_title_name);
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        subtitleView = (TextView) findViewById(R.id.tv_title);
        phoneEdit = (EditText) findViewById(R.id.et_uf_phone);
        getCodeView = (TextView) findViewById(R.id.tv_uf_getCode);
        codeEdit = (EditText) findViewById(R.id.et_uf_code);
        passEdit = (EditText) findViewById(R.id.et_uf_pass);
        confirmPassEdit = (EditText) findViewById(R.id.et_uf_confirmPass);
        submitView = (TextView) findViewById(R.id.tv_uf_submit);

        backLayout.setOnClickListener(this);
        submitView.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        passType = getIntent().getIntExtra("passType", -1);

        if (passType == 1) {
            subtitleView.setText("");
        }
        if (passType == 2) {
            subtitleView.setText("");
        }
        // Sixty seconds with a one-second tick, so the button shows the whole seconds left until
        // onFinish enables it again.
        countDownTimer = new CodeCountDownTimer(60000, 1000);
    }

    /**
     * 点击事件
     *
     * @param v view
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_back:
                finish();
                break;
            case R.id.tv_uf_getCode:
                //发送验证码
                sendCode();
                break;
            case R.id.tv_uf_submit:
                submit();
                break;
        }
    }

    /**
     * 拦截按键,弹出退出确认框
     *
     * @param keyCode keyCode
     * @param event   event
     * @return true
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes every key, so the default back handling never runs and this
        // screen closes only through the dialog's confirm button or a successful submit.
        showExitDialog();
        return true;
    }

    /**
     * Message 1, sent two seconds after a successful submit, dismisses the loading dialog and
     * queues message 2 one second later, which finishes the screen, about three seconds after
     * success in all.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    loadingDialog.dismiss();
                    handler.sendEmptyMessageDelayed(2, 1000);
                    break;
                case 2:
                    finish();
                    break;
            }
        }
    };

    private void sendCode() {
        String phone = phoneEdit.getText().toString().trim();
        // The empty check comes before the pattern match, so a blank field shows its own message.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(getApplicationContext(), "手机号不能为空");
            return;
        }
        Pattern pattern = Pattern.compile("");
        Matcher matcher = pattern.matcher(phone);
        if (!matcher.matches()) {
            ToastUtils.showToast(getApplicationContext(), "请输入正确的手机号");
            return;
        }
        Map<String, String> map = new TreeMap<>();
        map.put("phone", phone);//手机号
        map.put("type", "5");//短信类型
        HttpUtils.buildRequest(this, "https://app.example/mall-app-web/app/user/getRegCode", map).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtils.showToast(CalnoBexApplication.context, "");
            }

            @Override
            public void onSuccess(Response<String> response) {
                if (!TextUtils.isEmpty(response.body())) {
                    Getcode getcode = JsonUtils.fromJson(response.body(), Getcode.class);
                    if (!TextUtils.isEmpty(getcode.state) && Integer.parseInt(getcode.state) == 0) {
                        // The countdown starts only once the server accepts the request, so a
                        // rejected request leaves the button usable.
                        countDownTimer.start();
                    } else {
                        ToastUtils.showToast(CalnoBexApplication.context, getcode.msg);
                    }
                }
            }
        });
    }

    private void submit() {
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        final String pass = passEdit.getText().toString().trim();
        final String confirmPass = confirmPassEdit.getText().toString().trim();

        // Checks run in a fixed order, phone, code, password, confirmation, then equality, and the
        // first failure shows its message and stops, so only one message appears at a time.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(getApplicationContext(), "手机号不能为空");
            return;
        }
        Pattern pattern = Pattern.compile("");
        Matcher matcher = pattern.matcher(phone);
        if (!matcher.matches()) {
            ToastUtils.showToast(getApplicationContext(), "请输入正确的手机号");
            return;
        }

        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(getApplicationContext(), "");
            return;
        }
        if (TextUtils.isEmpty(pass)) {
            ToastUtils.showToast(getApplicationContext(), "");
            return;
        }
        if (TextUtils.isEmpty(confirmPass)) {
            ToastUtils.showToast(getApplicationContext(), "");
            return;
        }
        // TextUtils.equals compares the trimmed text of both fields, so spaces at the ends are
        // ignored.
        if (!TextUtils.equals(pass, confirmPass)) {
            ToastUtils.showToast(getApplicationContext(), "两次输入密码不一致!");
            return;
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        // The saved login token is sent along with the phone and code.
        final String token = SpUtils.getString(this, "token", "");
        Map<String, String> map = new TreeMap<>();
        map.put("token", token);
        map.put("phone", phone);//手机号
        map.put("code", code);//验证码
        // Both fields are encrypted on their own, so the server receives two encrypted values to
        // compare.
        map.put("password", EncryptUtils.encrypt(pass));//加密新密码
        map.put("repassword", EncryptUtils.encrypt(confirmPass));//重复密码

        HttpUtils.buildRequest(this, "https://203.0.113.10:8888/dream-app-web/app/custompay/updatePayPassword", map).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                loadingDialog.dismiss();
                ToastUtils.showToast(CalnoBexApplication.context, "");
            }

            @Override
            public void onSuccess(Response<String> response) {
                if (response.code() == 200) {
                    if (!TextUtils.isEmpty(response.body())) {
                        Getcode getcode = JsonUtils.fromJson(response.body(), Getcode.class);
                        if (!TextUtils.isEmpty(getcode.state) && Integer.parseInt(getcode.state) == 0) {
                            loadingDialog.setMessage("");
                            // The same encrypted form sent to the server is stored under payPass.
                            SpUtils.putString(FindPayPassActivity.this, "payPass", EncryptUtils.encrypt(pass));
                            handler.sendEmptyMessageDelayed(1, 2000);
                            return; //成功：加载框由 handler 稍后关闭
                        } else {
                            ToastUtils.showToast(CalnoBexApplication.context, getcode.msg);
                        }
                    }
                }
                // Reached on every outcome other than success: non-200 codes, empty bodies and
                // rejected states.
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 弹窗
     */
    private void showExitDialog() {
        // Cancel only closes the dialog; confirm closes both the screen and the dialog.
        final ConfirmDialog2 dialog = new ConfirmDialog2(this);
        dialog.setMessage("");
        dialog.setButtonTexts("", "");
        dialog.show();
        dialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm() {
                finish();
                dialog.dismiss();
            }
        });
    }


    /**
     * While counting down, the code button cannot be clicked and shows the seconds left; e.g.
     * millisUntilFinished 59000 shows 59.
     */
    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeView.setText("");
            getCodeView.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeView.setClickable(false);
            getCodeView.setText((millisUntilFinished / 1000) + "");
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics session for this screen; paired with the onResume call below.
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
