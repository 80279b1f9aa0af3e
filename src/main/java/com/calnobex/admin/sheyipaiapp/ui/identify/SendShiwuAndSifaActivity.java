/*
 * Records the courier shipment for an order: the user types or scans a tracking number, picks or
 * auto-detects the courier company, and submits both to the server. initData fills the recipient
 * address, name and phone from the order in the Intent. onActivityResult receives results from the
 * company picker and the scanner. A scanned number triggers an online lookup whose first match
 * fills companyView and companyCode, with the display name found in a bundled XML asset.
 * submitExpress checks the input, posts the record, broadcasts ShiwuAndSifaSend with the number,
 * list position and company, and the handler closes the screen one second later; the back key asks
 * for confirmation first.
 */
package com.calnobex.admin.sheyipaiapp.ui.identify;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.framework.BroadcastConstants;
import com.calnobex.admin.sheyipaiapp.bean.GetOrderInfo;
import com.calnobex.admin.sheyipaiapp.bean.Getcode;
import com.calnobex.admin.sheyipaiapp.bean.WuLiuCompany;
import com.calnobex.admin.sheyipaiapp.ui.recycle.scan.CommonScanActivity;
import com.calnobex.admin.sheyipaiapp.ui.recycle.scan.ScanConstants;
import com.calnobex.admin.sheyipaiapp.ui.recycle.wuliu.Province;
import com.calnobex.admin.sheyipaiapp.ui.recycle.wuliu.ProvinceXmlHandler;
import com.calnobex.admin.sheyipaiapp.ui.recycle.wuliu.WuLiuCompanyActivity;
import com.calnobex.admin.sheyipaiapp.utils.GsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.calnobex.admin.sheyipaiapp.utils.RequestFactory;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.calnobex.admin.sheyipaiapp.widgets.LoadingDialog;
import com.calnobex.admin.sheyipaiapp.widgets.TipDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 事务所和司法发快递
 */
public class SendShiwuAndSifaActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private LinearLayout backLayout;
    private TextView addressView;
    private TextView userView;
    private TextView phoneView;
    private TextView sendView;
    private ImageView scanButton;
    private EditText trackingNumberEdit;
    private RelativeLayout companyLayout;
    private TextView companyView;
    private GetOrderInfo.Data orderData;
    /**
     * List position from the caller, or -1 when absent. It is returned in the success broadcast so
     * the caller can update that row.
     */
    private int updatePosition;//回收那个订单点发快递按钮
    /**
     * Starts empty and is replaced only when the Intent carries an order.
     */
    private String orderId = "";
    private LoadingDialog loadingDialog;
    /**
     * Courier code sent as courierCom. It is set by the company picker or by the number lookup,
     * and stays empty if neither ran.
     */
    private String companyCode = "";
    /**
     * The company picker result is recognised by this value in onActivityResult.
     */
    public static final int REQUEST_COMPANY_CODE = 1102;//快递公司的请求码

    @Override
    protected void initView() {
        setContentView(R.layout.activity_sendshiwusifa);
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        titleView = (TextView) findViewById(R.id.tv_title_name);
        titleView.setText("");

        addressView = (TextView) findViewById(R.id.tv_company_address);
        userView = (TextView) findViewById(R.id.tv_company_user);
        phoneView = (TextView) findViewById(R.id.tv_company_phone);
        trackingNumberEdit = (EditText) findViewById(R.id.et_recycle_sendid);
        scanButton = (ImageView) findViewById(R.id.iv_scanCode);
        companyLayout = (RelativeLayout) findViewById(R.id.rl_sendCompnay);
        companyView = (TextView) findViewById(R.id.tv_sendCompnay);
        sendView = (TextView) findViewById(R.id.tv_send);


        companyLayout.setOnClickListener(this);
        sendView.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        scanButton.setOnClickListener(this);
    }


    @Override
    protected void initData() {
        loadingDialog = new LoadingDialog(this);
        orderData = (GetOrderInfo.Data) getIntent().getSerializableExtra("getOrderInfo");
        updatePosition = getIntent().getIntExtra("updatePosition", -1);

        // The fields are filled only when the order extra is present. submitExpress still reads
        // orderData.phone directly.
        if (orderData != null) {
            addressView.setText(orderData.companyaddress);
            userView.setText(orderData.companyname);
            phoneView.setText(orderData.companyphone);
            orderId = orderData.orderid;
        }
    }


    /**
     * 收件厂商发快递
     */
    private void submitExpress() {
        // Checks in order: a tracking number first, then a company. The request is sent only when
        // both are present.
        if (TextUtils.isEmpty(trackingNumberEdit.getText().toString())) {
            ToastUtils.showToast(this, "");
        } else if (TextUtils.equals(companyView.getText().toString(), "")) {
            ToastUtils.showToast(this, "请选择快递公司");
        } else {
            if (!isFinishing()) {
                loadingDialog.show();
            }
            String token = PrefsUtils.getString(this, "token", "");
            // The TreeMap keeps the parameters sorted by key, which gives postWithSign a fixed
            // order to sign.
            Map<String, String> map = new TreeMap<>();
            map.put("token", token);
            map.put("orderId", orderId);
            // userType is fixed at 0 for this screen.
            map.put("userType", "0");
            map.put("courierNum", trackingNumberEdit.getText().toString());
            map.put("phone", orderData.phone);
            map.put("courierCom", companyCode);
            map.put("", "1");
            RequestFactory.postWithSign(this, "https://api.service.example/app-web/app/logistics/insertCourierInfo", map).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.code() == 200) {
                        if (!TextUtils.isEmpty(response.body())) {
                            Getcode getcode = GsonUtils.fromJson(response.body(), Getcode.class);
                            // Success needs a non-empty state that parses to 0. Any other state
                            // dismisses the dialog and shows the server message.
                            if (!TextUtils.isEmpty(getcode.state) && Integer.parseInt(getcode.state) == 0) {
                                loadingDialog.setMessage("");
                                // Sends the number, list position and shown company name, so the
                                // caller can update its row without reloading.
                                Intent intent = new Intent("ShiwuAndSifaSend");
                                intent.putExtra("courierNum", trackingNumberEdit.getText().toString());
                                intent.putExtra("updatePosition", updatePosition);
                                intent.putExtra("expressCompany", companyView.getText().toString());
                                sendBroadcast(intent);
                                // The dialog stays up for one second, then the handler dismisses
                                // it and closes the screen.
                                handler.sendEmptyMessageDelayed(1, 1000);
                            } else {
                                loadingDialog.dismiss();
                                ToastUtils.showToast(CalnoBexApplication.context, getcode.msg);
                            }
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    loadingDialog.dismiss();
                    ToastUtils.showToast(CalnoBexApplication.context, "");
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_scanCode:
                // Opens the scanner in MODE_ALL. Its result comes back through onActivityResult.
                Intent scanIntent = new Intent(this, CommonScanActivity.class);
                scanIntent.putExtra(ScanConstants.KEY_SCAN_MODE, ScanConstants.MODE_ALL);
                startActivityForResult(scanIntent, BroadcastConstants.REQUEST_CODE);
                break;
            case R.id.rl_sendCompnay:
                startActivityForResult(new Intent(this, WuLiuCompanyActivity.class),REQUEST_COMPANY_CODE);
                // Uses the dialog enter animation so the picker slides in over this screen.
                overridePendingTransition(R.anim.dialog_enter, 0);
                break;
            case R.id.tv_send:
                submitExpress();
                break;
            case R.id.ll_title_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode: the picker returns the company's display name and code.
        if (resultCode == REQUEST_COMPANY_CODE) {
            companyView.setText(data.getStringExtra("CompanyName"));
            companyCode = data.getStringExtra("CompanyNum");
        }

        // A scanned value fills the tracking number; a non-empty number then starts the courier
        // lookup.
        if (resultCode == BroadcastConstants.REQUEST_CODE) {
            trackingNumberEdit.setText(data.getStringExtra("scanCode"));
            if (data.getStringExtra("scanCode").contains("http")) {
                trackingNumberEdit.setText(data.getStringExtra("scanCode").substring(data.getStringExtra("scanCode").indexOf("") + 3, data.getStringExtra("scanCode").length()));
            }
            if (!TextUtils.isEmpty(trackingNumberEdit.getText().toString())) {
                queryCompanyByNumber(trackingNumberEdit.getText().toString());
            }
        }
    }


    //根据快递公司编码查找公司名称
    protected String lookupCompanyName(String number) {
        // Parses the bundled XML with ProvinceXmlHandler and scans every entry, keeping the name
        // of the last entry whose number equals the given code. Because the return sits in
        // finally, any parse or read error is printed and the method returns the name found so
        // far, which is empty when nothing matched.
        String companyName = "";
        AssetManager assetManager = getAssets();
        try {
            InputStream xmlStream = assetManager.open("");
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();

            ProvinceXmlHandler handler = new ProvinceXmlHandler();
            parser.parse(xmlStream, handler);
            xmlStream.close();
            List<Province> provinces = handler.getProvinces();
            for (int i = 0; i < provinces.size(); i++) {
                companyName = TextUtils.equals(number, provinces.get(i).getNum()) ? provinces.get(i).getName() : companyName;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            return companyName;
        }
    }

    //根据快递单号查询快递公司
    private void queryCompanyByNumber(String trackingNumber) {
        // Sends the tracking number as num to an external number-detection service. The request is
        // tagged with this activity so OkGo can address it by tag.
        Map<String, String> map = new TreeMap<>();
        map.put("key", "");
        map.put("num", trackingNumber);

        OkGo.<String>post("http://www.kuaidi100.com/autonumber/auto").tag(this).params(map).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.code() == 200) {
                    if (!TextUtils.isEmpty(response.body())) {
                        // Wraps the body as the value of a data field so Gson can map it onto
                        // WuLiuCompany's data list.
                        String kdCompany = "{data:" + response.body() + "}";
                        WuLiuCompany wuLiuCompany = GsonUtils.fromJson(kdCompany, WuLiuCompany.class);
                        if (wuLiuCompany != null) {
                            // Only the first candidate is used. Its code is stored for submission
                            // and its display name comes from lookupCompanyName; when there are no
                            // candidates both fields stay as they were.
                            if (wuLiuCompany.data.size() > 0) {
                                companyView.setText(lookupCompanyName(wuLiuCompany.data.get(0).comCode));
                                companyCode = wuLiuCompany.data.get(0).comCode;
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtils.showToast(CalnoBexApplication.context, "");
            }
        });
    }


    //监听后退按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the exit dialog instead of being passed to super.onKeyDown, so only
        // the dialog's confirm button closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //弹出对话框
            showExitDialog();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showExitDialog() {
        // Cancel only closes the dialog. Confirm finishes the activity and then closes the dialog.
        final TipDialog tipDialog = new TipDialog(this);
        tipDialog.setDialogTitle("");
        tipDialog.setButtonTexts("", "");
        tipDialog.show();
        tipDialog.setListener(new TipDialog.TipDialogListener() {
            @Override
            public void onCancel() {
                tipDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                SendShiwuAndSifaActivity.this.finish();
                tipDialog.dismiss();
            }
        });
    }


    /**
     * Bound to the thread that creates the activity. Message 1 is sent only after a successful
     * submit, and it dismisses the loading dialog and finishes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    loadingDialog.dismiss();
                    SendShiwuAndSifaActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause so the analytics library can measure time spent on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
