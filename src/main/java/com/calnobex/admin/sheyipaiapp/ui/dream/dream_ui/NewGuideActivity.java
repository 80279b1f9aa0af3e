/*
 * Shows a help page in a WebView under a title bar whose back control closes the screen. initData
 * loads the page, enables JavaScript and exposes JsInterface to page script as jumpVC, so the page
 * can open GuideFunctionActivity with a URL and a title it supplies. A loading dialog is shown
 * when each page starts loading and dismissed when it finishes.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.widgets.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 新手帮助
 */

public class NewGuideActivity extends BaseActivity {
    private TextView titleView;
    private LinearLayout backView;
    private WebView webView;


    @SuppressLint("JavascriptInterface")
    @Override
    protected void initViews() {
        setContentView(R.layout.dream_activity_guide);
        titleView = (TextView) findViewById(R.id.tv_title_name);
        titleView.setText("新手专区");
        backView = (LinearLayout) findViewById(R.id.ll_title_back);
        webView = (WebView) findViewById(R.id.wb_guide);

    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void initData() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Not shown here; onPageStarted shows it for every navigation in this WebView, including
        // links followed inside the page.
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        webView.loadUrl("https://cx.app.example/h5/work/novice.html");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // Page script must use this name to reach the object, as in jumpVC.showAndroid(...).
        webView.addJavascriptInterface(new JsInterface(), "jumpVC");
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
        webView.setWebViewClient(webViewClient);
    }


    public class JsInterface {

        @JavascriptInterface
        public void showAndroid(String[] arr) {
            Intent intent = new Intent(NewGuideActivity.this, GuideFunctionActivity.class);
            intent.putExtra("url", arr[0]);
            intent.putExtra("title", arr[1]);
            startActivity(intent);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
