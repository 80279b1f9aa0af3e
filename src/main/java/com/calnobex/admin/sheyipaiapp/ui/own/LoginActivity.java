/*
 * Signs a user in with phone number and password. login checks the input and posts a signed
 * request. On a success state it stores the token and credentials in preferences, starts the
 * profile request, binds a JPush alias, logs into NetEase IM and broadcasts "login". The loading
 * dialog shown before the request is closed by the handler two seconds after a server answer, and
 * on success the handler also finishes the activity. HTTP errors or an empty body close the dialog
 * at once. Extras read in initData decide whether an identity screen opens after login, and
 * onNewIntent fills the input fields.
 */
package com.calnobex.admin.sheyipaiapp.ui.own;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.bean.Login;
import com.calnobex.admin.sheyipaiapp.bean.UserInfo;
import com.calnobex.admin.sheyipaiapp.ui.message.MessageNotifier;
import com.calnobex.admin.sheyipaiapp.ui.message.NimNotificationPrefs;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.utils.EncryptUtils;
import com.calnobex.admin.sheyipaiapp.utils.GsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.LogUtils;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.calnobex.admin.sheyipaiapp.utils.RequestFactory;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.calnobex.admin.sheyipaiapp.widgets.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout closeLayout;
    private EditText userNameEdit, passwordEdit;
    private TextView serviceText, loginButton, registText, forgetPassText;
    private LoadingDialog loadingDialog;
    private String goodsIssueId;
    /**
     * Set from the "isturn" extra; together with messageId it decides whether OwnIdentifyActivity
     * opens after a successful login.
     */
    private boolean isTurn;
    private String messageId;
    /**
     * userName and password are filled only by onNewIntent and copied into the edit fields; login
     * reads the fields, not these.
     */
    private String userName;
    private String password;
    /**
     * Read from the "regist" extra in onNewIntent only; when true, a successful login also stores
     * isFirstLogin as true.
     */
    private boolean isRegist;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);
        closeLayout = (LinearLayout) findViewById(R.id.ll_close);
        userNameEdit = (EditText) findViewById(R.id.et_userName);
        passwordEdit = (EditText) findViewById(R.id.et_userPass);
        serviceText = (TextView) findViewById(R.id.tv_service);
        loginButton = (TextView) findViewById(R.id.tv_login);
        registText = (TextView) findViewById(R.id.tv_regist);
        forgetPassText = (TextView) findViewById(R.id.tv_forgetPass);

        closeLayout.setOnClickListener(this);
        serviceText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registText.setOnClickListener(this);
        forgetPassText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        loadingDialog = LoadingDialog.create(this);
        loadingDialog.setMessage("登录中");
        // These extras are read once here; a later intent that arrives through onNewIntent does
        // not change them.
        isTurn = getIntent().getBooleanExtra("isturn", false);
        messageId = getIntent().getStringExtra("messageid");
        goodsIssueId = getIntent().getStringExtra("goodsissueid");

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        userName = intent.getStringExtra("userName");
        password = intent.getStringExtra("password");
        isRegist = intent.getBooleanExtra("regist", false);
        // A missing extra gives null, which setText shows as an empty field.
        userNameEdit.setText(userName);
        passwordEdit.setText(password);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_close:
                finish();
                break;
            case R.id.tv_login:
                // Network state is checked first, so no request is sent while offline and the user
                // gets a toast instead.
                if (CommonUtils.isNetworkAvailable()) {
                    login();
                } else {
                    ToastUtils.showToast(getApplicationContext(), "网络异常，请重试");
                }
                break;
            case R.id.tv_regist:
                Intent registIntent = new Intent(this, RegistAndFindpassActivity.class);
                // The same RegistAndFindpassActivity serves both buttons: code 1 here, code 2 for
                // the forgotten password.
                registIntent.putExtra("code", 1);
                startActivity(registIntent);
                break;
            case R.id.tv_forgetPass:
                Intent forgetPassIntent = new Intent(this, RegistAndFindpassActivity.class);
                forgetPassIntent.putExtra("code", 2);
                startActivity(forgetPassIntent);
                break;
            case R.id.tv_service://跳转到服务协议
                Intent serviceIntent = new Intent(this, ServiceActivity.class);
                serviceIntent.putExtra("webTitle","示例平台用户服务协议");
                serviceIntent.putExtra("webUrl","https://cx.auction.example/h5/Luxurious/privacy-policy.html");

                startActivity(serviceIntent);
                break;
        }
    }

    /**
     * 登录
     */
    private void login() {
        final String phone;
        final String pass;
        phone = userNameEdit.getText().toString().trim();
        pass = passwordEdit.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(getApplicationContext(), "请输入手机号");
        } else if (phone.charAt(0) != '1') {
            ToastUtils.showToast(getApplicationContext(), "请输入正确的手机号");
        } else if (TextUtils.isEmpty(pass)) {
            ToastUtils.showToast(getApplicationContext(), "请输入密码");
        } else {
            // Showing a dialog on a finishing activity's window can throw, so show() is skipped in
            // that case.
            if (!this.isFinishing()) {
                loadingDialog.show();
            }
            // TreeMap keeps the parameters in key order (os, password, phone), and postWithSign
            // receives them in that order.
            Map<String, String> treeMap = new TreeMap<>();
            treeMap.put("phone", phone);
            treeMap.put("os", "1");
            treeMap.put("password", pass);

            RequestFactory.postWithSign(this, "https://javasc.auction.example/auction-app-web/app/user/userLogin", treeMap).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.code() == 200) {
                        if (!TextUtils.isEmpty(response.body())) {
                            Login login = GsonUtils.fromJson(response.body(), Login.class);
                            // state must be a non-empty numeric string and "0" means success; a
                            // non-numeric state makes parseInt throw inside this callback.
                            if (!TextUtils.isEmpty(login.state) && Integer.parseInt(login.state) == 0) {
                                // Only the first data entry supplies the token. The profile
                                // request runs alongside the steps below and stores its own
                                // preferences when it answers.
                                fetchUserInfo(login.data.get(0).token);
                                bindJPushAlias(phone);
                                loginNim(phone);
                                Intent intent = new Intent("login");
                                sendBroadcast(intent);
                                PrefsUtils.putString(LoginActivity.this, "token", login.data.get(0).token);
                                PrefsUtils.putString(LoginActivity.this, "userPhone", phone);
                                // The password is stored through EncryptUtils.encrypt, not as
                                // typed.
                                PrefsUtils.putString(LoginActivity.this, "userPass", EncryptUtils.encrypt(pass));
                                PrefsUtils.putBoolean(LoginActivity.this, "isLogin", true);
                                PrefsUtils.putBoolean(LoginActivity.this, "isMustLogout", false);
                                if (isRegist) {
                                    PrefsUtils.putBoolean(LoginActivity.this, "isFirstLogin", true);
                                }

                                if (isTurn) {
                                    // The single | evaluates both checks but gives the same result
                                    // as ||. Ids "1000" and "1004" open the identity screen; any
                                    // other id only closes login.
                                    if (TextUtils.equals(messageId, "1000") | TextUtils.equals(messageId, "1004")) {
                                        startActivity(new Intent(LoginActivity.this, OwnIdentifyActivity.class));
                                    }
                                }
                                // The dialog stays up for two more seconds. The handler then
                                // dismisses it and finishes the activity, while the failure
                                // message only dismisses it, so the user can try again.
                                handler.sendEmptyMessageDelayed(MSG_LOGIN_SUCCESS, 2000);
                            } else {
                                ToastUtils.showToast(CalnoBexApplication.context, login.msg);
                                handler.sendEmptyMessageDelayed(MSG_LOGIN_FAILURE, 2000);
                            }
                        } else {
                            // An empty body or a non-200 code closes the dialog without any
                            // message.
                            loadingDialog.dismiss();
                        }
                    } else {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    loadingDialog.dismiss();
                    ToastUtils.showToast(CalnoBexApplication.context, CommonUtils.getErrorMessage());
                }
            });
        }
    }

    /**
     * 获取用户信息
     */
    private void fetchUserInfo(String token) {
        // Stores the user id, avatar url, personal information and nickname from the first data
        // entry; userid is cast to int before storing. A non-zero state shows the server message,
        // and a non-200 code is ignored.
        Map<String, String> treeMap = new TreeMap<>();
        treeMap.put("token", token);
        RequestFactory.postWithSign(this, "https://javasc.auction.example/auction-app-web/app/user/getUserInfo", treeMap).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.code() == 200) {
                    if (!TextUtils.isEmpty(response.body())) {
                        UserInfo userInfo = GsonUtils.fromJson(response.body(), UserInfo.class);
                        if (!TextUtils.isEmpty(userInfo.state) && Integer.parseInt(userInfo.state) == 0) {
                            PrefsUtils.putInt(LoginActivity.this, "userId", (int) userInfo.data.get(0).userid);
                            PrefsUtils.putString(LoginActivity.this, "headurl", userInfo.data.get(0).headurl);
                            PrefsUtils.putString(LoginActivity.this, "personalinformation", userInfo.data.get(0).personalinformation);
                            PrefsUtils.putString(LoginActivity.this, "nickname", userInfo.data.get(0).nickname);
                        } else {
                            ToastUtils.showToast(CalnoBexApplication.context, userInfo.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtils.showToast(CalnoBexApplication.context, CommonUtils.getErrorMessage());
            }
        });
    }

    /**
     * 绑定JPush别名
     */
    private void bindJPushAlias(String account) {
        // The callback leaves the result code unchecked, so whether the alias was bound is not
        // known here.
        JPushInterface.setAlias(this, account, new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
            }
        });
    }

    /**
     * 登录网易云信
     */
    public static void loginNim(final String account) {
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(Object param) {
                handleLoginSuccess((LoginInfo) param);
            }

            public void handleLoginSuccess(LoginInfo loginInfo) {
                LogUtil.i("Auth", "login success");
                MessageNotifier.setAccount(account);
                syncNotificationConfig();
            }

            @Override
            public void onFailed(int code) {
                // 408 and 1000 only change the log text; every failure is logged and nothing else.
                if (code == 408) {
                    LogUtils.logError("Auth", "请求超时");
                } else if (code == 1000) {
                    LogUtils.logError("Auth", "本地操作错误");
                } else {
                    LogUtils.logError("Auth", "其他错误:" + code);
                }
            }

            @Override
            public void onException(Throwable throwable) {
                throwable.printStackTrace();
            }
        };
        LoginInfo loginInfo = new LoginInfo(account, "YOUR_NIM_TOKEN");
        NIMClient.getService(AuthService.class).login(loginInfo).setCallback(callback);
    }

    /**
     * Applies the saved notification switch, then the saved status-bar config. When none is saved,
     * MessageNotifier's config is saved first, so later calls find it.
     */
    public static void syncNotificationConfig() {
        // 初始化消息提醒配置
        NIMClient.toggleNotification(NimNotificationPrefs.isNotificationEnabled());
        // 状态栏通知栏配置
        StatusBarNotificationConfig sbc = NimNotificationPrefs.getStatusBarConfig();
        if (sbc == null) {
            sbc = MessageNotifier.getStatusBarConfig();
            NimNotificationPrefs.setStatusBarConfig(sbc);
        }
        NIMClient.updateStatusBarNotificationConfig(sbc);
    }

    /**
     * Message codes for the handler; login posts each with a 2000 ms delay, and only their being
     * distinct matters.
     */
    public final int MSG_LOGIN_SUCCESS = 100;
    public final int MSG_LOGIN_FAILURE = 101;
    /**
     * A Handler built without a Looper binds to the thread that creates it. Field initializers run
     * while the activity is built on the main thread, so handleMessage can touch the dialog and
     * call finish.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOGIN_SUCCESS:
                    loadingDialog.dismiss();
                    finish();
                    break;
                case MSG_LOGIN_FAILURE:
                    loadingDialog.dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause, so analytics records the login screen only while it
        // is in the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
