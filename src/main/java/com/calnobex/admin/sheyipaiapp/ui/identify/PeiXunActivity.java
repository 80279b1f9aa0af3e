/*
 * Shows a web page whose URL and title come from the intent, with a consult button that dials one
 * of two fixed numbers during working hours and otherwise shows a working-hours dialog. A loading
 * dialog covers each page load from start to finish. The static callPhone helper checks the
 * CALL_PHONE permission and either sends the user to app settings, requests the permission, or
 * opens the dialer through dialPhone.
 */
package com.calnobex.admin.sheyipaiapp.ui.identify;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.widgets.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 培训
 */

public class PeiXunActivity extends BaseActivity {
    private LinearLayout titleBack;
    private TextView titleName;
    private WebView webView;
    private TextView phoneConsult;
    /**
     * Request code attached to the CALL_PHONE permission request made in callPhone.
     */
    private static final int REQUEST_CODE_CALL_PHONE = 1;
    private int type;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_peixun);
        titleBack = (LinearLayout) findViewById(R.id.ll_title_back);
        titleName = (TextView) findViewById(R.id.tv_title_name);
        phoneConsult = (TextView) findViewById(R.id.tv_sign);
        phoneConsult.setVisibility(View.VISIBLE);
        webView = (WebView) findViewById(R.id.wv_team_show);
    }

    @Override
    protected void initData() {
        String h5Url = getIntent().getStringExtra("hfiveurl");
        titleName.setText(getIntent().getStringExtra("title"));
        // Type 1 relabels the button and selects the first number. Any other value, including the
        // default -1, keeps the layout text and selects the second number.
        type = getIntent().getIntExtra("type", -1);
        if (type == 1) {
            phoneConsult.setText("电话咨询");
        }
        titleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A single dialog is reused for every navigation. It is final so the anonymous client can
        // show it on each page start and dismiss it on each page finish.
        final LoadingDialog loadingDialog = new LoadingDialog(this);

        webView.loadUrl(h5Url);
        webView.getSettings().setJavaScriptEnabled(true);
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingDialog.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only calls super, so closing the loading dialog after a failed load depends on
                // onPageFinished still being called.
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        };
        webView.setWebViewClient(webViewClient);

        phoneConsult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the current time against 10:00 and 22:00, the same hours shown in the
                // dialog below.
                if (CommonUtils.isCurrentTimeInRange(10, 0, 22, 0)) {
                    if (type == 1) {
                        callPhone(PeiXunActivity.this, "10000000001");
                    } else {
                        callPhone(PeiXunActivity.this, "10000000002");
                    }
                } else {
                    new AlertDialog.Builder(PeiXunActivity.this)
                            .setMessage("您好，我们的工作时间是上午10:00-晚上22:00")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
            }
        });
    }

    /**
     * When the permission is missing, nothing is dialed on this tap. If the system says a
     * rationale should be shown, the user is sent to this app's details page in system settings;
     * otherwise the permission is requested, and the user must tap again after granting it.
     */
    public static void callPhone(Activity activity, String phoneNum) {
        int hasCallPhonePermission = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CALL_PHONE);
        if (hasCallPhonePermission != PackageManager.PERMISSION_GRANTED) {// 没有授权，编写申请权限代码
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.CALL_PHONE)) {
                Toast.makeText(activity, "请授权！", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package" URI naming this app makes the settings screen open on this app's own
                // page.
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CALL_PHONE}, REQUEST_CODE_CALL_PHONE);
            }
        } else {
            dialPhone(activity, phoneNum);
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user.
     */
    public static void dialPhone(Activity activity, String phoneNum) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNum));
        activity.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
