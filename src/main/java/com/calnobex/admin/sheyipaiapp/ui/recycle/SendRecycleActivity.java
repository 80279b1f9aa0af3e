/*
 * Lets the user enter the courier details for a recycle order and post them to the logistics API.
 * The order comes in through the "recycleDetail" intent extra, and its company address, name and
 * phone are shown. The courier number can be typed or scanned with CommonScanActivity. The company
 * code comes only from WuLiuCompanyActivity. submitCourier checks the fields and posts a signed
 * request. On success it broadcasts sendAction with the new values and the list position, then
 * closes.
 */
package com.calnobex.admin.sheyipaiapp.ui.recycle;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.bean.GetRecycleOrderInfo;
import com.calnobex.admin.sheyipaiapp.bean.Getcode;
import com.calnobex.admin.sheyipaiapp.ui.recycle.scan.CommonScanActivity;
import com.calnobex.admin.sheyipaiapp.ui.recycle.wuliu.WuLiuCompanyActivity;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.utils.GsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.calnobex.admin.sheyipaiapp.utils.RequestFactory;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 回收订单填写快递信息，提交成功后广播sendAction通知列表和详情页
 */
public class SendRecycleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Receivers of this action read updatePosition, courierNum, userName, phone and expressCompany
     * from the intent.
     */
    public static final String sendAction = "RecycleSend";
    private EditText courierNumEdit;
    private EditText userNameEdit;
    private EditText phoneEdit;
    private TextView companyView;
    /**
     * Stays empty until a company is picked in WuLiuCompanyActivity, so submitting without picking
     * one shows the "请选择快递公司" toast.
     */
    private String companyCode = "";
    /**
     * Holds -1 when the caller passed no "recyclePosition"; that value is still sent back as
     * updatePosition.
     */
    private int recyclePosition;
    /**
     * submitCourier reads orderid from this object, so the caller must pass "recycleDetail".
     */
    private GetRecycleOrderInfo.Data orderData;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_sendrecycle);
        ((TextView) findViewById(R.id.tv_title_name)).setText("填写快递信息");
        courierNumEdit = (EditText) findViewById(R.id.et_recycle_sendid);
        userNameEdit = (EditText) findViewById(R.id.et_send_username);
        phoneEdit = (EditText) findViewById(R.id.et_send_phone);
        companyView = (TextView) findViewById(R.id.tv_sendCompnay);
        findViewById(R.id.ll_title_back).setOnClickListener(this);
        findViewById(R.id.iv_scanCode).setOnClickListener(this);
        findViewById(R.id.rl_sendCompnay).setOnClickListener(this);
        findViewById(R.id.tv_send).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        recyclePosition = getIntent().getIntExtra("recyclePosition", -1);
        orderData = (GetRecycleOrderInfo.Data) getIntent().getSerializableExtra("recycleDetail");
        if (orderData != null) {
            ((TextView) findViewById(R.id.tv_company_address)).setText(orderData.companyaddress);
            ((TextView) findViewById(R.id.tv_company_user)).setText(orderData.companyname);
            ((TextView) findViewById(R.id.tv_company_phone)).setText(orderData.companyphone);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_back:
                finish();
                break;
            case R.id.iv_scanCode:
                // Request codes 1003 and 1102 are not checked later; onActivityResult branches on
                // the result code only.
                startActivityForResult(new Intent(this, CommonScanActivity.class), 1003);
                break;
            case R.id.rl_sendCompnay:
                startActivityForResult(new Intent(this, WuLiuCompanyActivity.class), 1102);
                // Uses the dialog_enter animation for the company picker's entrance and no exit
                // animation for this screen.
                overridePendingTransition(R.anim.dialog_enter, 0);
                break;
            case R.id.tv_send:
                submitCourier();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branch is chosen by resultCode, so the company picker must finish with 1102 and put
        // CompanyName and CompanyNum. The scanner must finish with 1003 and put scanCode. Any
        // other result code, cancel included, changes nothing.
        if (resultCode == 1102) {
            companyView.setText(data.getStringExtra("CompanyName"));
            companyCode = data.getStringExtra("CompanyNum");
        } else if (resultCode == 1003) {
            courierNumEdit.setText(data.getStringExtra("scanCode"));
        }
    }

    private void submitCourier() {
        // All three values are trimmed, so input made only of spaces counts as empty.
        final String courierNum = courierNumEdit.getText().toString().trim();
        final String userName = userNameEdit.getText().toString().trim();
        final String phone = phoneEdit.getText().toString().trim();
        // Checks run in this order and only the first missing item is reported: courier number,
        // then company, then sender name or phone.
        if (TextUtils.isEmpty(courierNum)) {
            ToastUtils.showToast(this, "请填写快递单号");
        } else if (TextUtils.isEmpty(companyCode)) {
            ToastUtils.showToast(this, "请选择快递公司");
        } else if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(this, "请填写寄件人和联系电话");
        } else {
            // TreeMap keeps the request parameters in key order.
            Map<String, String> map = new TreeMap<>();
            map.put("token", PrefsUtils.getString(this, "token", ""));
            map.put("orderId", orderData.orderid);
            map.put("userType", "1");
            map.put("courierNum", courierNum);
            map.put("courierCom", companyCode);
            map.put("userName", userName);
            map.put("phone", phone);
            RequestFactory.postWithSign(this, "https://api.service.example/app-web/app/logistics/insertCourierInfo", map).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    Getcode getcode = GsonUtils.fromJson(response.body(), Getcode.class);
                    // State "0" is success. Another state shows the server's msg. A body that does
                    // not parse gives null and shows nothing.
                    if (getcode != null && "0".equals(getcode.state)) {
                        Intent intent = new Intent(sendAction);
                        intent.putExtra("updatePosition", recyclePosition);
                        intent.putExtra("courierNum", courierNum);
                        intent.putExtra("userName", userName);
                        intent.putExtra("phone", phone);
                        // expressCompany carries the company code, not the name shown in
                        // companyView.
                        intent.putExtra("expressCompany", companyCode);
                        sendBroadcast(intent);
                        // The screen closes only after a successful submit, so on failure the user
                        // can correct the fields and send again.
                        finish();
                    } else if (getcode != null) {
                        ToastUtils.showToast(CalnoBexApplication.context, getcode.msg);
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    // Network or HTTP failures always show the fixed CommonUtils message rather
                    // than anything from the response.
                    ToastUtils.showToast(CalnoBexApplication.context, CommonUtils.getErrorMessage());
                }
            });
        }
    }
}
