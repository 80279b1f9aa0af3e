/*
 * Displays a web page in a WebView, taking the address from the "webUrl" extra and the title-bar
 * text from "webTitle", as RegistAndFindpassActivity does for the service agreement. A loading
 * dialog is shown when each page load starts and dismissed when it finishes, and JavaScript is
 * enabled for the page.
 */
package com.calnobex.admin.sheyipaiapp.ui.own;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.widgets.LoadingDialog2;
import com.umeng.analytics.MobclickAgent;

public class ServiceActivity extends BaseActivity{

    private LinearLayout backLayout;
    private TextView titleText;
    private WebView webView;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_service);
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleText = (TextView) findViewById(R.id.tv_title_name);
        webView = (WebView) findViewById(R.id.wv_service_show);
    }

    @Override
    protected void initData() {
        // Final so the anonymous WebViewClient below can show and dismiss this single dialog.
        final LoadingDialog2 loadingDialog = new LoadingDialog2(this);
        loadingDialog.setMessage("正在加载");
        Intent intent = getIntent();
        // getStringExtra yields null for either value when the extra is absent.
        String url = intent.getStringExtra("webUrl");
        String title = intent.getStringExtra("webTitle");
        titleText.setText(title);
        webView.loadUrl(url);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        WebViewClient webViewClient = new WebViewClient(){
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
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        };
        // With a WebViewClient set, link navigation stays inside this WebView instead of being
        // handed to an external browser.
        webView.setWebViewClient(webViewClient);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 日志收集(开始)
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 日志收集(结束)
        MobclickAgent.onPause(this);
    }
}
