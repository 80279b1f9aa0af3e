/*
 * Builds the logged-in user's personal page: name, avatar, VIP badge, balance, unread-message
 * badge and a menu of record, notice, charge, password and contact entries. onResume first paints
 * cached values from SpUtils through refreshUserInfo, then, when logged in, fetches the message
 * count and balance over HTTP and overwrites what it painted. A broadcast receiver registered in
 * initData and released in onDestroy resets the page to its guest look on logout or login expiry.
 * Most menu taps open the target screen when logged in and the login screen otherwise. The notice
 * screen's result supplies the time sent with the next message-count request.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui;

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
import com.calnobex.admin.sheyipaiapp.ui.dream.domain.MessageCount;
import com.calnobex.admin.sheyipaiapp.ui.dream.domain.UserBalance;
import com.calnobex.admin.sheyipaiapp.ui.own.LoginActivity;
import com.calnobex.admin.sheyipaiapp.ui.own.OwnActivity;
import com.calnobex.admin.sheyipaiapp.utils.DisplayUtils;
import com.calnobex.admin.sheyipaiapp.utils.HttpUtils;
import com.calnobex.admin.sheyipaiapp.utils.JsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.SpUtils;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.calnobex.admin.sheyipaiapp.widgets.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.TreeMap;

public class PersonalActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleName;
    private TextView msgCount;
    private TextView userName, chargeText, ownMoney;
    private LinearLayout titleBack;
    private RelativeLayout noticeLayout;
    private RelativeLayout contactLayout;
    private RelativeLayout chargeRecordLayout, updatePassLayout;

    /**
     * Set only by loadBalance from the paypassword field. A value of 1 opens the find-pay-password
     * screen; any other value, including the default 0 before the balance arrives, opens the
     * set-pay-password screen.
     */
    private int payPasswordStatus;
    private CircleImageView userIcon;
    private LinearLayout ingRecordLayout;
    private LinearLayout hadRecordLayout;
    private LinearLayout luckRecordLayout;
    private LinearLayout shareLayout;
    private RelativeLayout recordLayout;
    private LinearLayout ownMoneyLayout;
    private ImageView vipBg;

    /**
     * Holds the last time returned by the notice screen. It is also saved under
     * "currentMillisecond", which onResume reads back.
     */
    private Long currentMillisecond;

    /**
     * Links the startActivityForResult call for the notice screen to the check in
     * onActivityResult.
     */
    public static int noticeRequestCode = 100;

    @Override
    protected void initViews() {
        setContentView(R.layout.dream_activity_personal);
        titleName = (TextView) findViewById(R.id.tv_title_name);
        titleName.setText("");

        titleBack = (LinearLayout) findViewById(R.id.ll_title_back);
        userIcon = (CircleImageView) findViewById(R.id.iv_userIcon);
        userName = (TextView) findViewById(R.id.tv_userName);
        ingRecordLayout = (LinearLayout) findViewById(R.id.ll_personalIngRecord);
        hadRecordLayout = (LinearLayout) findViewById(R.id.ll_personalHadRecord);
        luckRecordLayout = (LinearLayout) findViewById(R.id.ll_personalluckRecord);
        shareLayout = (LinearLayout) findViewById(R.id.ll_personalShare);
        noticeLayout = (RelativeLayout) findViewById(R.id.rl_dream_notice);
        contactLayout = (RelativeLayout) findViewById(R.id.rl_dream_contact);
        recordLayout = (RelativeLayout) findViewById(R.id.rl_dream_record);
        msgCount = (TextView) findViewById(R.id.tv_msg_count);
        chargeRecordLayout = (RelativeLayout) findViewById(R.id.rl_dream_chargeRecord);
        updatePassLayout = (RelativeLayout) findViewById(R.id.rl_dream_updatePass);
        vipBg = (ImageView) findViewById(R.id.iv_vipBg);
        chargeText = (TextView) findViewById(R.id.tv_ownCharge);
        ownMoneyLayout = (LinearLayout) findViewById(R.id.ll_ownMoney);
        ownMoney = (TextView) findViewById(R.id.tv_ownMoney);

        userIcon.setOnClickListener(this);
        titleBack.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        ingRecordLayout.setOnClickListener(this);
        hadRecordLayout.setOnClickListener(this);
        luckRecordLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        noticeLayout.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        chargeText.setOnClickListener(this);
        chargeRecordLayout.setOnClickListener(this);
        updatePassLayout.setOnClickListener(this);
    }

    /**
     * 请求消息数
     */
    private void loadMessageCount(long lastMessageTime) {
        String token = SpUtils.getString(this, "token", "");
        // A TreeMap keeps the request parameters ordered by key.
        Map<String, String> params = new TreeMap<>();
        params.put("token", token);
        // Zero or a negative value means no notice time has been saved, so the current time is
        // sent instead. onResume passes 0 when nothing has been saved, while a saved 1700 is sent
        // as "1700".
        if (lastMessageTime <= 0) {
            params.put("createTime", "" + System.currentTimeMillis());
        } else {
            params.put("createTime", lastMessageTime + "");
        }
        HttpUtils.buildRequest(this, "https://203.0.113.10:8888/dream-app-web/app/message/dreamMessageCount", params).execute(new StringCallback() {
            private MessageCount messageCount;

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtils.showToast(CalnoBexApplication.context,"");
            }

            @Override
            public void onSuccess(Response<String> response) {
                // A response other than 200, or an empty body, is ignored without a message; only
                // onError shows a toast.
                if (response.code() == 200 && !TextUtils.isEmpty(response.body())) {
                    messageCount = JsonUtils.fromJson(response.body(), MessageCount.class);
                    // state must be numeric text for parseInt. An empty state gives a toast, "0"
                    // means success, and any other number shows the server's msg.
                    if (TextUtils.isEmpty(messageCount.state)) {
                        ToastUtils.showToast(CalnoBexApplication.context,"");
                    } else {
                        if (Integer.parseInt(messageCount.state) == 0) {
                            // The badge shows only when the first entry's count is above zero; an
                            // empty list or a zero count hides it.
                            if (messageCount.data.size() > 0 && messageCount.data.get(0).messageCount > 0) {
                                msgCount.setVisibility(View.VISIBLE);
                                msgCount.setText(messageCount.data.get(0).messageCount + "");
                            } else {
                                msgCount.setVisibility(View.GONE);
                            }
                        } else {
                            ToastUtils.showToast(CalnoBexApplication.context, messageCount.msg);
                        }
                    }
                }
            }
        });

    }

    /**
     * 请求账户余额
     */
    private void loadBalance() {
        String token = SpUtils.getString(this, "token", "");
        Map<String, String> params = new TreeMap<>();
        params.put("token", token);
        HttpUtils.buildRequest(this, "https://203.0.113.10:8888/dream-app-web/app/custompay/getUserBalance", params).execute(
                new StringCallback() {
                    private UserBalance userBalance;

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.showToast(CalnoBexApplication.context,"");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // Follows the same checks as loadMessageCount: code 200 and a non-empty
                        // body, then the state.
                        if (response.code() == 200 && !TextUtils.isEmpty(response.body())) {
                            userBalance = JsonUtils.fromJson(response.body(), UserBalance.class);
                            if (TextUtils.isEmpty(userBalance.state)) {
                                ToastUtils.showToast(CalnoBexApplication.context,"");
                            } else {
                                if (Integer.parseInt(userBalance.state) == 0) {
                                    // With state 0 but an empty data list, both the balance and
                                    // payPasswordStatus keep their earlier values.
                                    if (userBalance.data.size() > 0) {
                                        // The cast to long drops the fraction, so 12.9 is shown
                                        // and cached as "12". The cached "ownBalance" is what
                                        // refreshUserInfo shows on the next resume, before this
                                        // request returns.
                                        ownMoney.setText((long) userBalance.data.get(0).balance + "");
                                        SpUtils.putString(PersonalActivity.this, "ownBalance", "" + (long) userBalance.data.get(0).balance);
                                        payPasswordStatus = userBalance.data.get(0).paypassword;
                                    }

                                } else {
                                    ToastUtils.showToast(CalnoBexApplication.context, userBalance.msg);
                                }
                            }
                        }
                    }
                }
        );
    }

    /**
     * Fills the header from cached preferences only, without a network call. When logged out, it
     * applies the same guest look as accountReceiver.
     */
    private void refreshUserInfo() {
        if (OwnActivity.isLoggedIn()) {
            String nickName = SpUtils.getString(this, "nickname", "");
            String headUrl = SpUtils.getString(this, "headurl", "");
            int userId = SpUtils.getInt(this, "userId", -1);
            userName.setText(DisplayUtils.formatUserName(nickName, userId));
            // An empty head URL leaves the current avatar in place. Both branches load the stored
            // string.
            if (!TextUtils.isEmpty(headUrl)) {
                if (headUrl.contains("http")) {
                    DisplayUtils.loadImage(headUrl, userIcon);
                } else {
                    DisplayUtils.loadImage("" + headUrl, userIcon);
                }
            }
            // Shows "0" before any balance has been cached.
            ownMoney.setText(SpUtils.getString(this, "ownBalance", "0"));
            // Only a stored VIP id above zero loads the badge image; otherwise the badge is
            // hidden.
            if (SpUtils.getInt(this, "", -1) > 0) {
                DisplayUtils.loadVipImage(this, SpUtils.getInt(this, "", -1), vipBg);
            } else {
                vipBg.setVisibility(View.GONE);
            }
            // The balance row and charge button are shown only in this logged-in branch, which is
            // why the charge click below has no login check.
            ownMoneyLayout.setVisibility(View.VISIBLE);
            chargeText.setVisibility(View.VISIBLE);
        } else {
            userName.setText("");
            ownMoneyLayout.setVisibility(View.GONE);
            chargeText.setVisibility(View.GONE);
            userIcon.setImageDrawable(getResources().getDrawable(R.mipmap.head_portrait));
            msgCount.setVisibility(View.GONE);
            vipBg.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initData() {
        // This registration must be matched by the unregister in onDestroy, since unregistering a
        // receiver that was never registered throws.
        registerAccountReceiver();
    }

    public void registerAccountReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(OwnActivity.ACTION_LOGOUT);
        intentFilter.addAction(OwnActivity.ACTION_LOGIN_EXPIRED);
        registerReceiver(accountReceiver, intentFilter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Android delivers the result before onResume, so the value saved here becomes the
        // createTime of the message-count request made in the following onResume. data must be
        // non-null whenever the result is RESULT_OK.
        if (requestCode == noticeRequestCode && resultCode == RESULT_OK) {
            currentMillisecond = data.getLongExtra("currentMillisecond", 0L);
            SpUtils.putLong(this, "currentMillisecond", currentMillisecond.longValue());

        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only a logged-out user gets a response, which is the login screen; a tap while
            // logged in does nothing.
            case R.id.iv_userIcon:
                if (!OwnActivity.isLoggedIn()) {
                    startActivity(new Intent(PersonalActivity.this, LoginActivity.class));
                }
                break;
            case R.id.ll_title_back:
                finish();
                break;
            // Not checked for login because chargeText is visible only while logged in.
            case R.id.tv_ownCharge:
                startActivity(new Intent(PersonalActivity.this, DreamChargeActivity.class));
                break;
            case R.id.rl_dream_record:
                if (OwnActivity.isLoggedIn()) {
                    startActivity(new Intent(PersonalActivity.this, DreamRecordActivity.class));
                } else {
                    startActivity(new Intent(PersonalActivity.this, LoginActivity.class));
                }
                break;
            case R.id.ll_personalIngRecord:
                if (OwnActivity.isLoggedIn()) {
                    startActivity(new Intent(PersonalActivity.this, IngRecordActivity.class));
                } else {
                    startActivity(new Intent(PersonalActivity.this, LoginActivity.class));
                }
                break;
            case R.id.ll_personalHadRecord:
                if (OwnActivity.isLoggedIn()) {
                    startActivity(new Intent(PersonalActivity.this, HadRecordActivity.class));
                } else {
                    startActivity(new Intent(PersonalActivity.this, LoginActivity.class));
                }
                break;
            case R.id.ll_personalluckRecord:
                if (OwnActivity.isLoggedIn()) {
                    startActivity(new Intent(PersonalActivity.this, LuckRecordActivity.class));
                } else {
                    startActivity(new Intent(PersonalActivity.this, LoginActivity.class));
                }
                break;
            case R.id.ll_personalShare:
                if (OwnActivity.isLoggedIn()) {
                    Intent shareIntent = new Intent(PersonalActivity.this, DreamShareActivity.class);
                    shareIntent.putExtra("functionNum", 100);
                    startActivity(shareIntent);
                } else {
                    startActivity(new Intent(PersonalActivity.this, LoginActivity.class));
                }

                break;
            case R.id.rl_dream_notice:
                if (OwnActivity.isLoggedIn()) {
                    Intent intent = new Intent(PersonalActivity.this, NoticeActivity.class);
                    // Started for a result so the notice screen can return currentMillisecond.
                    startActivityForResult(intent, noticeRequestCode);
                } else {
                    startActivity(new Intent(PersonalActivity.this, LoginActivity.class));
                }
                break;
            case R.id.rl_dream_chargeRecord:
                if (OwnActivity.isLoggedIn()) {
                    Intent intentCharge = new Intent(PersonalActivity.this, dm_ChargeRecordActivity.class);
                    intentCharge.putExtra("passType", 2);
                    startActivity(intentCharge);
                } else {
                    startActivity(new Intent(PersonalActivity.this, LoginActivity.class));
                }
                break;
            case R.id.rl_dream_updatePass:
                if (OwnActivity.isLoggedIn()) {
                    // Uses the status from the last balance response, which is 0 until one
                    // arrives.
                    if (payPasswordStatus == 1) {
                        Intent findPayPass = new Intent(PersonalActivity.this, FindPayPassActivity.class);
                        findPayPass.putExtra("passType", 2);
                        startActivity(findPayPass);
                    } else {
                        startActivity(new Intent(PersonalActivity.this, SetPayPassActivity.class));
                    }

                } else {
                    startActivity(new Intent(PersonalActivity.this, LoginActivity.class));
                }
                break;
            case R.id.rl_dream_contact:
                if (OwnActivity.isLoggedIn()) {
                    startActivity(new Intent(PersonalActivity.this, DreamContactActivity.class));
                } else {
                    startActivity(new Intent(PersonalActivity.this, LoginActivity.class));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(accountReceiver);
    }

    private BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both actions lead to the same reset. The cached balance and the other preferences
            // are not touched here.
            if (action.equals(OwnActivity.ACTION_LOGOUT) | action.equals(OwnActivity.ACTION_LOGIN_EXPIRED)) {
                userName.setText("");
                ownMoneyLayout.setVisibility(View.GONE);
                chargeText.setVisibility(View.GONE);
                userIcon.setImageDrawable(getResources().getDrawable(R.mipmap.head_portrait));
                msgCount.setVisibility(View.GONE);
                vipBg.setVisibility(View.GONE);
            }
        }
    };


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cached values are painted first so the page is filled while the two requests run. Their
        // results then overwrite the badge and the balance.
        refreshUserInfo();
        if (OwnActivity.isLoggedIn()) {
            // Passes 0 when the notice screen has never returned a time, and loadMessageCount
            // turns that into the current time.
            loadMessageCount(SpUtils.getLong(PersonalActivity.this, "currentMillisecond", 0l));
            loadBalance();
        }
        MobclickAgent.onResume(this);
    }
}
