/*
 * Collects a consignee name, phone, region and street address, checks them in a fixed order and
 * posts them with the stored token to the address-modify endpoint. When the intent carries
 * addressState 1, the form opens in edit mode and is prefilled from the four preference keys that
 * a successful save writes, so initData and the save callback share that stored state. The region
 * is not typed: it is picked in ShengShiQuActivity, launched from the region row, and written back
 * in onActivityResult. A save finishes the activity only when the server answers with state 0, and
 * every other path leaves the form open.
 */
package com.calnobex.admin.sheyipaiapp.ui.identify;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.bean.Getcode;
import com.calnobex.admin.sheyipaiapp.ui.identify.select_shengshiqu.ShengShiQuActivity;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.utils.GsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.calnobex.admin.sheyipaiapp.utils.RequestFactory;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * 类描述：添加收货地址的个人中心
 */

public class AppendAddressActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleText;
    private LinearLayout backLayout;
    private EditText usernameEdit;
    private EditText phoneEdit;
    private RelativeLayout cityLayout;
    private TextView cityText;
    private EditText townEdit;
    private TextView saveText;


    /**
     * Used both as the request code when launching the region picker and as the result code that
     * onActivityResult accepts.
     */
    public static final int REQUEST_CODE_CITY = 1101;
    @Override
    protected void initView() {
        // Binds the form views and routes back, region and save clicks to onClick; initData writes
        // into the views bound here, so they must be bound first.
        setContentView(R.layout.activity_useraddress);
        titleText = (TextView) findViewById(R.id.tv_title_name);
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        usernameEdit = (EditText) findViewById(R.id.et_AppendUsername);
        phoneEdit = (EditText) findViewById(R.id.et_AppendPhone);
        cityLayout = (RelativeLayout) findViewById(R.id.rl_AppendCity);
        cityText = (TextView) findViewById(R.id.tv_AppendCity);
        townEdit = (EditText) findViewById(R.id.et_AppendTown);
        saveText = (TextView) findViewById(R.id.tv_saveAddress);

        backLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        saveText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // A missing extra yields -1, so only an explicit 1 switches to edit mode; any other value
        // shows the add title with an empty form.
        if (getIntent().getIntExtra("addressState", -1) == 1) {
            titleText.setText("修改地址");
            String appendName = PrefsUtils.getString(AppendAddressActivity.this, "appendname", "");
            String appendPhone = PrefsUtils.getString(AppendAddressActivity.this, "appendphone", "");
            String appendCity = PrefsUtils.getString(AppendAddressActivity.this, "appendcity", "");
            String appendTown = PrefsUtils.getString(AppendAddressActivity.this, "appendtown", "");
            usernameEdit.setText(appendName);
            // Each setSelection puts the cursor after the prefilled text; the length is taken from
            // the same string just set, so it never exceeds the content.
            usernameEdit.setSelection(appendName.length());
            phoneEdit.setText(appendPhone);
            phoneEdit.setSelection(appendPhone.length());
            cityText.setText(appendCity);
            townEdit.setText(appendTown);
            townEdit.setSelection(appendTown.length());
        } else {
            titleText.setText("添加地址");
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; any id not listed falls through and does nothing.
        switch (v.getId()) {
            case R.id.ll_title_back:
                this.finish();
                break;
            case R.id.rl_AppendCity:
                Intent intent = new Intent(this, ShengShiQuActivity.class);
                startActivityForResult(intent, REQUEST_CODE_CITY);
                // The picker slides in with dialog_enter, while this activity gets no exit
                // animation (0).
                overridePendingTransition(R.anim.dialog_enter, 0);
                break;
            case R.id.tv_saveAddress:
                saveAddress();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result whose code equals REQUEST_CODE_CITY is used; province, city and district
        // are joined with no separator, so picks A, B and C show as ABC, and a missing extra
        // appears as the text null.
        if (resultCode == REQUEST_CODE_CITY) {
            String province = data.getStringExtra("ProviceName");
            String city = data.getStringExtra("CityName");
            String district = data.getStringExtra("DistrictName");
            cityText.setText(province + city + district);
        }
    }

    /**
     * The checks stop at the first failure, each with its own toast, in this order: name, phone
     * present, phone format, region chosen, detailed address; the request is sent only when all
     * pass.
     */
    private void saveAddress() {
        if (TextUtils.isEmpty(usernameEdit.getText().toString())) {
            ToastUtils.showToast(AppendAddressActivity.this, "请填写收货人姓名");
        } else if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            ToastUtils.showToast(AppendAddressActivity.this, "请填写联系电话");
        } else if(!(Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$").matcher(phoneEdit.getText().toString()).matches())){
            ToastUtils.showToast(AppendAddressActivity.this.getApplicationContext(), "请填写正确的联系电话");
        } else if (TextUtils.equals(cityText.getText().toString(), "请选择")) {
            ToastUtils.showToast(AppendAddressActivity.this, "请选择所在省市区");
        } else if (TextUtils.isEmpty(townEdit.getText().toString())) {
            ToastUtils.showToast(AppendAddressActivity.this, "请填写详细地址");
        } else {
            String token = PrefsUtils.getString(AppendAddressActivity.this, "token", "");
            // TreeMap keeps the five parameters in key order as they reach postWithSign; the token
            // comes from preferences and is empty if none is stored.
            Map<String, String> map = new TreeMap<>();
            map.put("token", token);
            map.put("address", cityText.getText().toString());
            map.put("fullAddress", townEdit.getText().toString());
            map.put("phone", phoneEdit.getText().toString());
            map.put("userName", usernameEdit.getText().toString());
            RequestFactory.postWithSign(AppendAddressActivity.this, "https://api.example/app-web/app/address/modifyAddress", map)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // A non-200 code or an empty body reaches no branch here, so the form
                            // stays open with no message.
                            if (response.code() == 200){
                                if (!TextUtils.isEmpty(response.body())) {
                                    Getcode code = GsonUtils.fromJson(response.body(), Getcode.class);
                                    // The state must be present and parse to 0; the four prefs are
                                    // written before finish, so a later edit-mode open shows
                                    // exactly what was just saved.
                                    if (!TextUtils.isEmpty(code.state) && Integer.parseInt(code.state) == 0) {
                                        ToastUtils.showToast(AppendAddressActivity.this, "地址已保存");
                                        PrefsUtils.putString(AppendAddressActivity.this, "appendname", usernameEdit.getText().toString());
                                        PrefsUtils.putString(AppendAddressActivity.this, "appendphone", phoneEdit.getText().toString());
                                        PrefsUtils.putString(AppendAddressActivity.this, "appendcity", cityText.getText().toString());
                                        PrefsUtils.putString(AppendAddressActivity.this, "appendtown", townEdit.getText().toString());
                                        AppendAddressActivity.this.finish();
                                    }else {
                                        ToastUtils.showToast(CalnoBexApplication.context, CommonUtils.getErrorMessage());
                                    }
                                }
                            }

                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            // A failure reported by the callback shows the shared error text and
                            // keeps the form open with its input intact.
                            ToastUtils.showToast(CalnoBexApplication.context, CommonUtils.getErrorMessage());
                        }
            });
        }
    }

    //友盟统计
    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent.onResume here and onPause below are paired per page for usage statistics.
        MobclickAgent.onResume(this);
    }

    //友盟统计
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
