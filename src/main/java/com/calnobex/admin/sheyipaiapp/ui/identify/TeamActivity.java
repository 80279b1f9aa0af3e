/*
 * Shows a web page in a WebView under a title bar and opens further pages through a JavaScript
 * bridge. The intent picks what loads: showid 1 loads a fixed page, and any other value loads the
 * "url" extra under the "title" extra. A loading dialog covers each page load. The JavaScript
 * method showAndroid launches a new instance of this activity for a URL and title given by the
 * page. An optional call button and a popup, guarded by a stored preference, are also configured
 * after load.
 */
package com.calnobex.admin.sheyipaiapp.ui.identify;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.calnobex.admin.sheyipaiapp.widgets.LoadingDialog;
import com.calnobex.admin.sheyipaiapp.widgets.RedPackageDialog;
import com.umeng.analytics.MobclickAgent;

public class TeamActivity extends BaseActivity {
    private LinearLayout backLayout;
    private TextView titleView;
    private WebView webView;
    private LinearLayout functionLayout;
    private ImageView functionImage;

    @Override
    @SuppressLint({"JavascriptInterface"})
    protected void initViews() {
        this.setContentView(R.layout.activity_team);
        this.backLayout = (LinearLayout)this.findViewById(R.id.ll_title_back);
        this.titleView = (TextView)this.findViewById(R.id.tv_title_name);
        this.functionLayout = (LinearLayout)this.findViewById(R.id.ll_title_function2);
        this.functionImage = (ImageView)this.findViewById(R.id.iv_title_function2);
        this.webView = (WebView)this.findViewById(R.id.wv_team_show);
    }

    @Override
    @SuppressLint({"JavascriptInterface"})
    protected void initListeners() {
        final Intent intent = this.getIntent();
        final String title = intent.getStringExtra("title");
        // TVActivity passes showid 2 for list rows and no showid for banners; both cases read -1
        // or 2 here and take the url branch.
        if(1 == intent.getIntExtra("showid", -1)) {
            this.titleView.setText("");
            this.webView.loadUrl("https://h5.example/h5/Luxurious/index.html");
        } else {
            this.titleView.setText(title);
            this.webView.loadUrl(intent.getStringExtra("url"));
        }

        int turnNum = intent.getIntExtra("turnNum", -1);
        // As in TVActivity, the call button is enabled only for turnNum 100.
        if(turnNum == 100) {
            this.functionImage.setImageResource(R.mipmap.pop_call);
            this.functionLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    TeamActivity.this.showServiceDialog();
                }
            });
        }

        this.backLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                TeamActivity.this.finish();
            }
        });
        // A single dialog is shared by every page load in this WebView; onPageStarted shows it and
        // onPageFinished dismisses it.
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // Pages loaded here can call jumpVC.showAndroid from JavaScript, which needs JavaScript
        // enabled on the line above.
        webView.addJavascriptInterface(new JsInterface(), "jumpVC");
        WebViewClient client = new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Showing a dialog on a finishing activity can fail because its window is going
                // away, so the show is skipped then.
                if(!TeamActivity.this.isFinishing()) {
                    loadingDialog.show();
                }

            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingDialog.dismiss();
                if(!TextUtils.isEmpty(title) && title.equals("") && PrefsUtils.getBoolean(TeamActivity.this, "isFirstShowPopRange", true)) {
                    final RedPackageDialog redPackageDialog = new RedPackageDialog(TeamActivity.this);
                    redPackageDialog.setImageResId(R.mipmap.classic_windows);
                    redPackageDialog.setClickListener(new RedPackageDialog.RedPackageClickListener() {
                        @Override
                        public void onConfirm() {
                            redPackageDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                            redPackageDialog.dismiss();
                        }
                    });
                    redPackageDialog.show();
                    // The preference is cleared after the popup is shown, so later page loads skip
                    // it.
                    PrefsUtils.putBoolean(TeamActivity.this, "isFirstShowPopRange", false);
                }

            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        };
        this.webView.setWebViewClient(client);
    }

    /**
     * Places a call during 10:00 to 21:00 and otherwise shows a dialog with the working hours, the
     * same logic TVActivity uses.
     */
    private void showServiceDialog() {
        if(CommonUtils.isCurrentTimeInRange(10, 0, 21, 0)) {
            PeiXunActivity.callPhone(this, "");
        } else {
            new AlertDialog.Builder(this).setMessage("您好，我们的工作时间是上午10:00-晚上21:00").setPositiveButton("", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }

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

    class JsInterface {
        @JavascriptInterface
        public void showAndroid(String[] detailArgs) {
            Intent intent = new Intent(TeamActivity.this, TeamActivity.class);
            intent.putExtra("url", detailArgs[0]);
            intent.putExtra("title", detailArgs[1]);
            TeamActivity.this.startActivity(intent);
        }
    }
}
