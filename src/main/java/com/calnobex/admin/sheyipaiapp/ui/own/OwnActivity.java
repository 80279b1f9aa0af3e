/*
 * Personal center screen. It shows the user's profile and sends each menu tap either to its screen
 * or to LoginActivity. Login state comes from the isLogin preference through the static
 * isLoggedIn, which OpinionActivity also calls. initData registers a receiver for the exit and
 * login broadcasts and, when logged in and online, fetches the profile from the server. Every
 * onResume repaints the header from cached preferences and logs into NIM with the saved phone. The
 * receiver clears the header on exit and fetches the profile again on login, and it is
 * unregistered in onDestroy.
 */
package com.calnobex.admin.sheyipaiapp.ui.own;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.bean.UserInfo;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.utils.GsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.calnobex.admin.sheyipaiapp.utils.RequestFactory;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.TreeMap;

/**
 * 个人中心Activity
 *
 */
public class OwnActivity extends BaseActivity implements View.OnClickListener {
    // 退出登录 / 异地登录广播（同 BroadcastConstants.EXIT_ACTION / OTHER_LOGIN_ACTION）
    public static final String logoutAction = "exit", ACTION_LOGOUT = "exit", ACTION_LOGIN_EXPIRED = "otherlogin";

    private RelativeLayout userLayout;
    private ImageView userIcon;
    private TextView nicknameText, descText;
    private LinearLayout publishLayout, identifyLayout, recycleLayout;
    private RelativeLayout settingLayout, opinionLayout, aboutLayout; // 设置、意见反馈、关于我们
    private RelativeLayout appraisalLayout, ownRecycleLayout; // 我的鉴定、我的回收

    @Override
    protected void initView() {
        setContentView(R.layout.activity_own);
        userLayout = (RelativeLayout) findViewById(R.id.rl_user);
        userIcon = (ImageView) findViewById(R.id.iv_userIcon);
        nicknameText = (TextView) findViewById(R.id.tv_userName);
        descText = (TextView) findViewById(R.id.tv_userDes);
        publishLayout = (LinearLayout) findViewById(R.id.ll_ownPublish);
        identifyLayout = (LinearLayout) findViewById(R.id.ll_ownIdentify);
        recycleLayout = (LinearLayout) findViewById(R.id.ll_ownRecycle);
        settingLayout = (RelativeLayout) findViewById(R.id.rl_setting);
        opinionLayout = (RelativeLayout) findViewById(R.id.rl_opinion);
        aboutLayout = (RelativeLayout) findViewById(R.id.rl_about);
        appraisalLayout = (RelativeLayout) findViewById(R.id.rl_own_jianding);
        ownRecycleLayout = (RelativeLayout) findViewById(R.id.rl_own_recycle);
        userLayout.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        descText.setOnClickListener(this);
        publishLayout.setOnClickListener(this);
        identifyLayout.setOnClickListener(this);
        recycleLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        opinionLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        appraisalLayout.setOnClickListener(this);
        ownRecycleLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Registers before the early return, so the receiver exists even when the user is offline
        // or logged out. That matches onDestroy, which always unregisters it.
        registerActionReceiver(); // 注册广播
        if (isLoggedIn()) {
            // When offline, no fetch is made. The header still shows the cached values that
            // onResume fills in.
            if (!CommonUtils.isNetworkAvailable()) {
                return;
            }
            loadUserInfo();
        }
    }

    @Override
    public void onClick(View v) {
        // Every tap is blocked while offline, including the About entry, and a toast is shown
        // instead.
        if (!CommonUtils.isNetworkAvailable()) {
            ToastUtils.showToast(OwnActivity.this, "");
        } else {
            switch (v.getId()) {
                // The user row, the avatar and the description all lead to the same place:
                // UserInfoActivity when logged in, otherwise LoginActivity.
                case R.id.rl_user:
                    if (isLoggedIn()) {
                        startActivity(new Intent(OwnActivity.this, UserInfoActivity.class));
                    } else {
                        startActivity(new Intent(OwnActivity.this, LoginActivity.class));
                    }
                    break;
                case R.id.iv_userIcon:
                    if (isLoggedIn()) {
                        startActivity(new Intent(OwnActivity.this, UserInfoActivity.class));
                    } else {
                        startActivity(new Intent(OwnActivity.this, LoginActivity.class));
                    }
                    break;
                case R.id.tv_userDes:
                    if (isLoggedIn()) {
                        startActivity(new Intent(OwnActivity.this, UserInfoActivity.class));
                    } else {
                        startActivity(new Intent(OwnActivity.this, LoginActivity.class));
                    }
                    break;

                case R.id.ll_ownRecycle:
                    if (isLoggedIn()) {
                        startActivity(new Intent(OwnActivity.this, OwnRecycleActivity.class));
                    } else {
                        startActivity(new Intent(OwnActivity.this, LoginActivity.class));
                    }
                    break;
                case R.id.ll_ownIdentify:
                    if (isLoggedIn()) {
                        startActivity(new Intent(OwnActivity.this, OwnIdentifyActivity.class));
                    } else {
                        startActivity(new Intent(OwnActivity.this, LoginActivity.class));
                    }
                    break;
                // The publish entry also opens UserInfoActivity for logged-in users.
                case R.id.ll_ownPublish:
                    if (isLoggedIn()) {
                        startActivity(new Intent(OwnActivity.this, UserInfoActivity.class));
                    } else {
                        startActivity(new Intent(OwnActivity.this, LoginActivity.class));
                    }
                    break;
                case R.id.rl_own_jianding:
                    if (isLoggedIn()) {
                        startActivity(new Intent(OwnActivity.this, OwnIdentifyActivity.class));
                    } else {
                        startActivity(new Intent(OwnActivity.this, LoginActivity.class));
                    }
                    break;
                case R.id.rl_own_recycle:
                    if (isLoggedIn()) {
                        startActivity(new Intent(OwnActivity.this, OwnRecycleActivity.class));
                    } else {
                        startActivity(new Intent(OwnActivity.this, LoginActivity.class));
                    }
                    break;
                case R.id.rl_setting:
                    if (isLoggedIn()) {
                        startActivity(new Intent(OwnActivity.this, SettingActivity.class));
                    } else {
                        startActivity(new Intent(OwnActivity.this, LoginActivity.class));
                    }
                    break;
                case R.id.rl_opinion:
                    if (isLoggedIn()) {
                        startActivity(new Intent(OwnActivity.this, OpinionActivity.class));
                    } else {
                        startActivity(new Intent(OwnActivity.this, LoginActivity.class));
                    }
                    break;
                // The only entry with no login check.
                case R.id.rl_about: // 关于我们，所有用户均可访问
                    startActivity(new Intent(OwnActivity.this, AboutActivity.class));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        // The token comes from preferences and is an empty string when none has been saved.
        String token = PrefsUtils.getString(this, "token", "");
        Map<String, String> params = new TreeMap<String, String>();
        params.put("token", token);
        RequestFactory.postWithSign(this, "https://api.shop.example/app-web/app/user/getUserInfo", params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The header is filled only when the response is HTTP 200 with a non-empty body
                // and a state of 0. A state that is not a number makes Integer.parseInt throw, and
                // an empty data list makes get(0) throw.
                if (response.code() == 200) {
                    if (!TextUtils.isEmpty(response.body())) {
                        UserInfo user = GsonUtils.fromJson(response.body(), UserInfo.class);
                        if (!TextUtils.isEmpty(user.state)) {
                            if (Integer.parseInt(user.state) == 0) {
                                // Only the first element of data is used. A blank nickname is
                                // replaced by a name built from userid, and that name is then
                                // cached.
                                if (TextUtils.isEmpty(user.data.get(0).nickname)) {
                                    // The fallback name ends with the last four characters of
                                    // userid. For example, userid 1234567 has length 7, so
                                    // substring(3, 7) gives 4567. A userid shorter than four
                                    // characters gets fixed text instead.
                                    if (("" + user.data.get(0).userid).length() >= 4) {
                                        nicknameText.setText("" + ("" + user.data.get(0).userid).substring(("" + user.data.get(0).userid).length() - 4, ("" + user.data.get(0).userid).length()));
                                    } else {
                                        nicknameText.setText("");
                                    }
                                    // Caches the name as displayed, trimmed, so showCachedProfile
                                    // shows the same text on the next resume.
                                    PrefsUtils.putString(OwnActivity.this, "nickname", nicknameText.getText().toString().trim());
                                } else {
                                    nicknameText.setText(user.data.get(0).nickname);
                                    PrefsUtils.putString(OwnActivity.this, "nickname", user.data.get(0).nickname);
                                }
                                // Unlike the nickname, the avatar URL and the intro are only
                                // displayed here and are not written to preferences.
                                if (!TextUtils.isEmpty(user.data.get(0).headurl)) {
                                    // A headurl that contains http is loaded as it is. Any other
                                    // value gets a prefix before it is loaded.
                                    if (user.data.get(0).headurl.contains("http")) {
                                        CommonUtils.loadImage(user.data.get(0).headurl, userIcon);
                                    } else {
                                        CommonUtils.loadImage("" + user.data.get(0).headurl, userIcon);
                                    }
                                }
                                // An empty intro shows a prompt asking the user to add a personal
                                // introduction.
                                if (!TextUtils.isEmpty(user.data.get(0).personalinformation)) {
                                    descText.setText(user.data.get(0).personalinformation);
                                } else {
                                    descText.setText("留下你的更多个人简介吧");
                                }
                            } else {
                                // For a non-zero state, the server's msg is shown as a toast.
                                ToastUtils.showToast(CalnoBexApplication.context, user.msg);
                            }
                        } else {
                            ToastUtils.showToast(CalnoBexApplication.context, user.msg);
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
     * 注册登录、退出广播
     */
    public void registerActionReceiver() {
        // Listens for the exit and login actions. loginReceiver handles both.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("exit");
        intentFilter.addAction("login");
        registerReceiver(loginReceiver, intentFilter);
    }

    /**
     * 判断用户是否已登录
     */
    public static boolean isLoggedIn() {
        // Static and based on the application context, so any screen can check login state without
        // holding an OwnActivity instance.
        return PrefsUtils.getBoolean(CalnoBexApplication.context, "isLogin", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every return to this screen while logged in, the header is repainted from the cache
        // and the NIM login runs again.
        if (isLoggedIn()) {
            showCachedProfile();
            loginNimWithSavedPhone();
        }
        MobclickAgent.onResume(this);
    }

    /**
     * 用缓存的用户手机号调用 LoginActivity 登录
     */
    private void loginNimWithSavedPhone() {
        // Passes an empty string when no phone number has been saved.
        LoginActivity.loginNim(PrefsUtils.getString(OwnActivity.this, "userPhone", ""));
    }

    /**
     * 显示缓存里的个人资料
     */
    private void showCachedProfile() {
        // Reads the same preference keys that loadUserInfo and other screens use for the profile.
        // Each falls back to an empty string.
        String nicknameStr = PrefsUtils.getString(this, "nickname", "");
        String headUrlStr = PrefsUtils.getString(this, "headurl", "");
        String introduceStr = PrefsUtils.getString(this, "personalinformation", "");
        if (TextUtils.isEmpty(nicknameStr)) {
            nicknameText.setText("");
        } else {
            nicknameText.setText(nicknameStr);
        }
        if (!TextUtils.isEmpty(headUrlStr)) {
            // The same http check as in loadUserInfo: a full URL is used as it is, anything else
            // is prefixed.
            if (headUrlStr.contains("http")) {
                CommonUtils.loadImage(headUrlStr, userIcon);
            } else {
                CommonUtils.loadImage("" + headUrlStr, userIcon);
            }
        }
        if (!TextUtils.isEmpty(introduceStr)) {
            descText.setText(introduceStr);
        } else {
            descText.setText("留下你的更多个人简介吧");
        }
    }

    // 接收广播，登录退出
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // exit puts the header back to its logged-out look with the default avatar. login
            // fetches the profile from the server again.
            if (action.equals("exit")) {
                nicknameText.setText("");
                descText.setText("登录之后查看更多信息呦");
                userIcon.setImageDrawable(getResources().getDrawable(R.mipmap.head_portrait));
            } else if (action.equals("login")) {
                loadUserInfo();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData. Both run once per activity instance.
        unregisterReceiver(loginReceiver);
        setContentView(R.layout.view_null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
