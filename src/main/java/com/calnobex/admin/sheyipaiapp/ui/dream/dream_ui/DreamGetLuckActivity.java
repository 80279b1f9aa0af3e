/*
 * Prize-claim screen. It shows one won item passed in from LuckRecordActivity together with the
 * user's delivery address, and lets the user submit the claim. initData reads the position and
 * AllRecord.Data extras, fills in the image, name, join count and win time, and asks the server
 * for the address. On success the server call writes the first address into the four "append*"
 * preferences, and onResume reloads from those preferences, so returning from
 * AppendAddressActivity shows what was stored there. Both load paths set addressState, which is
 * handed to AppendAddressActivity. acceptGoods posts the claim and, on success, broadcasts
 * luckRecordKey with the position and goodsissueId so the record list can update that row.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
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
import com.calnobex.admin.sheyipaiapp.bean.GetAddressInfo;
import com.calnobex.admin.sheyipaiapp.bean.Getcode;
import com.calnobex.admin.sheyipaiapp.ui.dream.domain.AllRecord;
import com.calnobex.admin.sheyipaiapp.ui.identify.AppendAddressActivity;
import com.calnobex.admin.sheyipaiapp.utils.DisplayUtils;
import com.calnobex.admin.sheyipaiapp.utils.HttpUtils;
import com.calnobex.admin.sheyipaiapp.utils.JsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.SpUtils;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.calnobex.admin.sheyipaiapp.widgets.LoadingDialog2;

import java.util.Map;
import java.util.TreeMap;

public class DreamGetLuckActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backLayout;
    private TextView titleText, luckNameText, joinCountText, createTimeText, usernameText, userphoneText, usercityText, usertownText, getButton;
    private ImageView luckImage;
    private RelativeLayout noAddressLayout, addressLayout;

    private LoadingDialog2 loadingDialog;
    /**
     * Taken from the "position" extra, or -1 when that extra is absent, and sent back unchanged in
     * the success broadcast.
     */
    private int position;  //将这个position 传到前一页面,当 receiving被清零,刷新指定adapter
    /**
     * Required: initData reads orderPic, orderName, buyAmount and winTime from it, and acceptGoods
     * sends its goodsissueId.
     */
    private AllRecord.Data luckData;

    /**
     * With true, the address is read synchronously from the four cached preferences. With false,
     * it is requested from the server, and the views and cache are updated in the callback.
     */
    private void loadAddress(boolean fromPrefs) {
        if (fromPrefs) {  //重新界面回到时先利用本地Sp加载下地址
            String name = SpUtils.getString(DreamGetLuckActivity.this, "appendname", "");
            String phone = SpUtils.getString(DreamGetLuckActivity.this, "appendphone", "");
            String city = SpUtils.getString(DreamGetLuckActivity.this, "appendcity", "");
            String town = SpUtils.getString(DreamGetLuckActivity.this, "appendtown", "");

            // Only the name decides whether an address exists; phone, city and town are shown as
            // stored even if they are empty.
            if (!TextUtils.isEmpty(name)) {
                noAddressLayout.setVisibility(View.GONE);
                addressLayout.setVisibility(View.VISIBLE);
                //填写空白地址
                usernameText.setText(name);
                userphoneText.setText(phone);
                usercityText.setText(city);
                usertownText.setText(town);
                // 1 marks that an address is shown and 2 marks that none is; the field keeps its
                // initial 0 until one of the load paths finishes.
                addressState = 1;
            } else {

                noAddressLayout.setVisibility(View.VISIBLE);
                addressLayout.setVisibility(View.GONE);
                addressState = 2;
            }
        } else {
            String token = SpUtils.getString(DreamGetLuckActivity.this, "token", "");

            // TreeMap keeps the request parameters in key order.
            Map<String, String> params = new TreeMap<>();
            params.put("token", token);
            String url = "https://203.0.113.1:8888/dream-app-web/app/address/getAddressInfo";
            HttpUtils.buildRequest(DreamGetLuckActivity.this, url, params).execute(new StringCallback() {
                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    ToastUtils.showToast(CalnoBexApplication.context, "");
                }

                @Override
                public void onSuccess(Response<String> response) {
                    // Any non-200 code or empty body is ignored without a message, and the views
                    // keep whatever they showed before.
                    if (response.code() == 200 && !TextUtils.isEmpty(response.body())) {  //转成对应实体类

                        GetAddressInfo getAddressInfo = JsonUtils.fromJson(response.body(), GetAddressInfo.class);
                        // A state of "0" means success; an empty or any other state falls through
                        // to showing the server's msg.
                        if (!TextUtils.isEmpty(getAddressInfo.state) && Integer.parseInt(getAddressInfo.state) == 0) {

                            if (getAddressInfo.data != null && getAddressInfo.data.size() >= 1) {
                                noAddressLayout.setVisibility(View.GONE);
                                addressLayout.setVisibility(View.VISIBLE);
                                /**
                                 *  只显示第一个
                                 */
                                GetAddressInfo.Data data = getAddressInfo.data.get(0);

                                usernameText.setText(data.username);
                                userphoneText.setText(data.phone);
                                usercityText.setText(data.address);
                                usertownText.setText(data.fulladdress);

                                // Written to the cache so that the preference path in onResume
                                // shows this same address later.
                                SpUtils.putString(DreamGetLuckActivity.this, "appendname", data.username);
                                SpUtils.putString(DreamGetLuckActivity.this, "appendphone", data.phone);
                                SpUtils.putString(DreamGetLuckActivity.this, "appendcity", data.address);
                                SpUtils.putString(DreamGetLuckActivity.this, "appendtown", data.fulladdress);

                                addressState = 1;

                            } else {
                                // A null or empty list switches to the no-address row, but the
                                // cached preferences are left as they are.
                                noAddressLayout.setVisibility(View.VISIBLE);
                                addressLayout.setVisibility(View.GONE);

                                addressState = 2;
                            }

                        } else {
                            ToastUtils.showToast(CalnoBexApplication.context, getAddressInfo.msg);
                        }
                    }
                }
            });
        }
    }

    /**
     * The shown username acts as the precondition: with no address on screen, only a toast appears
     * and no request is sent. Otherwise the token, goodsissueId and quickGoods "0" are posted
     * while the loading dialog is showing.
     */
    private void acceptGoods() {
        if (TextUtils.isEmpty(usernameText.getText().toString().trim())) {
            ToastUtils.showToast(DreamGetLuckActivity.this, "亲，要填写地址才能给您发货哦~");
        } else {
            loadingDialog.show();
            String token = SpUtils.getString(DreamGetLuckActivity.this, "token", "");
            Map<String, String> params = new TreeMap<>();
            params.put("token", token);
            params.put("goodsissueId", "" + luckData.goodsissueId);
            params.put("quickGoods", "0");
            String url = "https://203.0.113.1:8888/dream-app-web/app/order/acceptGoods";
            HttpUtils.buildRequest(DreamGetLuckActivity.this, url, params).execute(new StringCallback() {
                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    ToastUtils.showToast(CalnoBexApplication.context, "");
                    loadingDialog.dismiss();
                }

                @Override
                public void onSuccess(Response<String> response) {

                    if (response.code() == 200) {
                        if (!TextUtils.isEmpty(response.body())) {
                            Getcode getcode = JsonUtils.fromJson(response.body(), Getcode.class);

                            if (!TextUtils.isEmpty(getcode.state)) {
                                if (Integer.parseInt(getcode.state) == 0) {

                                    // State "0" means the claim was accepted.
                                    loadingDialog.setMessage("");

                                    // The action string is luckRecordKey, the same key under which
                                    // LuckRecordActivity passed luckData in; the receiver gets the
                                    // row position and goodsissueId.
                                    Intent intent = new Intent(LuckRecordActivity.luckRecordKey);
                                    intent.putExtra("adapterPosition", position);
                                    intent.putExtra("goodsissueId", luckData.goodsissueId);
                                    sendBroadcast(intent);

                                    // Waits 1500 ms on a background thread, then dismisses the
                                    // dialog and closes the screen.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            SystemClock.sleep(1500);
                                            loadingDialog.dismiss();
                                            finish();
                                        }
                                    }.start();
                                } else {
                                    // A non-zero state shows the server's message and keeps the
                                    // user on this screen.
                                    ToastUtils.showToast(CalnoBexApplication.context, getcode.msg);
                                }
                            } else {
                                ToastUtils.showToast(CalnoBexApplication.context, "");
                            }
                        }
                        // Runs for every 200 response, whatever the state, once the branches above
                        // have finished.
                        loadingDialog.dismiss();

                    }
                }
            });
        }
    }

    /**
     * Passed to AppendAddressActivity as "addressState": 1 when an address is shown, 2 when none
     * is, and 0 before any load has finished.
     */
    private int addressState = 0;

    @Override
    protected void initView() {
        setContentView(R.layout.dream_activity_getluck);

        titleText = (TextView) findViewById(R.id.tv_title_name);
        titleText.setText("");
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        luckImage = (ImageView) findViewById(R.id.iv_luckDetail_img);
        luckNameText = (TextView) findViewById(R.id.tv_luckDetail_name);
        joinCountText = (TextView) findViewById(R.id.tv_luckDetail_joinCount);
        createTimeText = (TextView) findViewById(R.id.tv_luckDetail_createTime);
        addressLayout = (RelativeLayout) findViewById(R.id.rl_own_address);
        usernameText = (TextView) findViewById(R.id.tv_own_username);
        userphoneText = (TextView) findViewById(R.id.tv_own_userphone);
        usercityText = (TextView) findViewById(R.id.tv_own_usercity);
        usertownText = (TextView) findViewById(R.id.tv_own_usertown);
        noAddressLayout = (RelativeLayout) findViewById(R.id.rl_own_noaddress);
        getButton = (TextView) findViewById(R.id.tv_nowGet);

        noAddressLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        getButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        loadingDialog = new LoadingDialog2(DreamGetLuckActivity.this);
        // Read before any click, because acceptGoods includes this value in its broadcast.
        position = getIntent().getIntExtra("position", -1);
        luckData = (AllRecord.Data) getIntent().getSerializableExtra(LuckRecordActivity.luckRecordKey);
        // orderPic holds a comma-separated list, and only its first entry is displayed:
        // "a.jpg,b.jpg" shows "a.jpg".
        String[] pics = luckData.orderPic.split(",");

        // An entry containing "http" is loaded as it is; any other entry is loaded with a fixed
        // prefix added in front.
        if (pics[0].contains("http")) {
            DisplayUtils.loadImage(pics[0], luckImage);
        } else {
            DisplayUtils.loadImage("" + pics[0], luckImage);
        }
        luckNameText.setText(luckData.orderName);
        joinCountText.setText("" + luckData.buyAmount);
        // winTime is parsed as a long and then formatted by DisplayUtils.formatTime.
        createTimeText.setText(DisplayUtils.formatTime(Long.valueOf(luckData.winTime)));
        /******************加载地址*************************/
        loadAddress(false);   //这个传false 从服务器加载地址
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_back:
                finish();
                break;
            // Both rows open the same editor and differ only in the addressState they pass; the
            // "from" value is 1 for this screen. On return, onResume reloads the address from the
            // preferences.
            case R.id.rl_own_address:   //进入编辑地址页面
            case R.id.rl_own_noaddress:
                Intent intent = new Intent(DreamGetLuckActivity.this, AppendAddressActivity.class);
                intent.putExtra("addressState", addressState);
                intent.putExtra("from", 1);
                startActivity(intent);
                break;
            case R.id.tv_nowGet:   //进行领奖流程
                acceptGoods();
                break;
        }

    }

    /**
     * Message 1 forwards to message 2, and message 2 finishes the screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    handler.sendEmptyMessage(2);
                    break;
                case 2:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending messages stops a queued message 2 from calling finish after the screen
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from AppendAddressActivity, and shows the
        // address cached in the preferences.
        loadAddress(true);
    }

}
