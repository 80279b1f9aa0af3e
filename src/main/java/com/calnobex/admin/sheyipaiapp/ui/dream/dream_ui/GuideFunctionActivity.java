/*
 * Shows a web page in a WebView, with the heading and the address both taken from the launching
 * intent's "title" and "url" extras. initView finds the title, back button and WebView, and
 * initData then uses those views, so the base activity must call initView first. While each page
 * loads, a loading dialog is shown, and it is hidden when that page finishes loading. The back
 * button simply closes the activity.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.widgets.LoadingDialog;

public class GuideFunctionActivity extends BaseActivity {

    private TextView titleText;
    private LinearLayout backLayout;
    private WebView webView;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void initView() {
        setContentView(R.layout.dream_activity_guide);
        titleText = (TextView) findViewById(R.id.tv_title_name);
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        webView = (WebView) findViewById(R.id.wb_guide);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void initData() {

        // Both extras are read from whatever intent started this screen, so every caller has to
        // supply "title" and "url" under exactly these keys.
        Intent intent = getIntent();
        titleText.setText(intent.getStringExtra("title"));
        final String url = intent.getStringExtra("url");

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuideFunctionActivity.this.finish();
            }
        });

        // The dialog is final so the anonymous WebViewClient below can reach it. Each
        // onPageStarted shows it and each onPageFinished hides it, so a redirect chain toggles it
        // once for every page it passes through.
        final LoadingDialog loadingDialog = new LoadingDialog(this);

        webView.loadUrl(url);
        // JavaScript is enabled so that scripted guide pages can run; without it, any content that
        // scripts build would stay blank.
        webView.getSettings().setJavaScriptEnabled(true);//允许js运行
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        WebViewClient webViewClient = new WebViewClient() {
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
        // Once a client is set, links the user follows load inside this WebView instead of being
        // passed to an external browser.
        webView.setWebViewClient(webViewClient);

    }

}
