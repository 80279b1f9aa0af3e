/*
 * Shows the payment agreement page in a WebView with JavaScript enabled, covering each page load
 * with a loading dialog; the title bar's back button only finishes the screen.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.widgets.LoadingDialog2;

/**
 * 支付协议
 *
 */
public class DreamPayAgreeActivity extends BaseActivity {

    // 页面标题
    private TextView titleTextView;
    // 返回键
    private LinearLayout backLayout;
    // 协议网页
    private WebView agreementWebView;

    @Override
    protected void initViews() {
        setContentView(R.layout.dream_activity_payagree);

        titleTextView = (TextView) findViewById(R.id.tv_title_name);
        titleTextView.setText("支付协议");
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        agreementWebView = (WebView) findViewById(R.id.wv_pay_agree);

    }

    @Override
    protected void initData() {
        // Back only finishes this activity and returns to the screen underneath it.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DreamPayAgreeActivity.this.finish();
            }
        });

        // The dialog is shown from onPageStarted and dismissed from onPageFinished, so each
        // navigation inside the WebView shows it again.
        final LoadingDialog2 loadingDialog = new LoadingDialog2(this);
        loadingDialog.setMessage("正在加载");
        // The client that drives the dialog is attached after loadUrl, within this same method.
        agreementWebView.loadUrl("https://h5.example/h5/works/service_agreement.html");
        agreementWebView.getSettings().setJavaScriptEnabled(true);
        WebViewClient client = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingDialog.dismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingDialog.show();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        };
        agreementWebView.setWebViewClient(client);

    }
}
