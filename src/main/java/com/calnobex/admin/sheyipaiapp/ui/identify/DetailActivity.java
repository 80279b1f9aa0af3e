/*
 * Shows the detail page for one goods type read from the launching intent. It titles the page,
 * loads an HTML description into a WebView, and at the same time fetches the price from the
 * server. A successful price response is kept in goods and, with the type, handed to
 * PayOrderActivity when a logged-in user taps the apply button; other users are sent to login. The
 * call area opens a help popup whose rows link to type-specific pages or place a call within
 * working hours. goodsType is the shared state that all of these branches read.
 */
package com.calnobex.admin.sheyipaiapp.ui.identify;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.bean.NewGoods;
import com.calnobex.admin.sheyipaiapp.ui.own.LoginActivity;
import com.calnobex.admin.sheyipaiapp.ui.own.OwnActivity;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.utils.GsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.calnobex.admin.sheyipaiapp.utils.RequestFactory;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.calnobex.admin.sheyipaiapp.widgets.ShiwuHelpPopup;
import com.calnobex.admin.sheyipaiapp.widgets.LoadingDialog;
import com.calnobex.admin.sheyipaiapp.widgets.RedPackageDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.TreeMap;

/**
 * 在线，实物，司法详情页面
 */
public class DetailActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backLayout;
    private TextView moneyView, moneyCentsView, applyButton;
    private TextView titleView;
    private TextView detailQiView;
    private WebView webView;
    private LinearLayout clickLayout;
    private RelativeLayout callLayout;

    /**
     * Type code from the "detailid" extra, -1 when absent; the code treats 1, 2 and 3 as distinct
     * types, and other values get none of the type-specific labels or links.
     */
    private int goodsType;
    /**
     * Holds the last successful goods response; stays null until loadGoods receives state 0.
     */
    private NewGoods goods = null;
    /**
     * Bundle key under which goods is handed to PayOrderActivity.
     */
    public static String newGoodsExtra = "newGoodsIntent";
    private ShiwuHelpPopup popupWindow;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_identify_detail);
        titleView = (TextView) findViewById(R.id.tv_title_name);
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        callLayout = (RelativeLayout) findViewById(R.id.rl_detial_call);
        applyButton = (TextView) findViewById(R.id.tv_applyIdentify);
        moneyView = (TextView) findViewById(R.id.tv_detail_money);
        moneyCentsView = (TextView) findViewById(R.id.tv_detail_money2);
        webView = (WebView) findViewById(R.id.wv_detail_show);
        detailQiView = (TextView) findViewById(R.id.tv_detail_qi);
        clickLayout = (LinearLayout) findViewById(R.id.ll_click);

        backLayout.setOnClickListener(this);
        callLayout.setOnClickListener(this);
        applyButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The same value is later sent as goodsType in the price request and passed on under
        // "detailid" to the payment page.
        goodsType = intent.getIntExtra("detailid", -1);
        String hfiveUrl = intent.getStringExtra("hfiveurl");
        String title = intent.getStringExtra("title");
        titleView.setText(title);
        // Type 3 relabels the apply button and, like type 2, reveals detailQiView; type 1 keeps
        // the layout defaults.
        if ((3 == goodsType)) {
            applyButton.setText("申请鉴定");
            detailQiView.setVisibility(View.VISIBLE);
        } else if (2 == goodsType) {
            detailQiView.setVisibility(View.VISIBLE);
        }

        // One dialog serves every page load, so each show in onPageStarted is paired with the
        // dismiss in onPageFinished.
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        webView.loadUrl(hfiveUrl);
        webView.getSettings().setJavaScriptEnabled(true);
        WebViewClient client = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingDialog.dismiss();
                // The tip image appears once per install: the flag defaults to true and is cleared
                // right after the dialog is shown.
                if (PrefsUtils.getBoolean(DetailActivity.this, "isFirstShowPop", true)) {
                    final RedPackageDialog redPackageDialog = new RedPackageDialog(DetailActivity.this);
                    redPackageDialog.setImage(R.mipmap.idetify_tip);
                    redPackageDialog.setClickListener(new RedPackageDialog.RedPackageClickListener() {
                        @Override
                        public void onConfirm() {
                            redPackageDialog.dismiss();
                        }

                        @Override
                        public void onClose() {
                            redPackageDialog.dismiss();
                        }
                    });
                    // Skipping the dialog while the activity is finishing also leaves the flag
                    // set, so the tip is offered again on the next visit.
                    if(!isFinishing()) {
                        redPackageDialog.show();
                        PrefsUtils.putBoolean(DetailActivity.this, "isFirstShowPop", false);
                    }
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        };
        webView.setWebViewClient(client);

        loadGoods();
    }

    private void loadGoods() {
        // TreeMap keeps the parameters in key order when the request iterates them.
        Map<String, String> map = new TreeMap<>();
        map.put("goodsType", "" + goodsType);
        RequestFactory.postWithSign(this, "https://api.example/app-web/app/goods/newGoodsTwo", map).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // A non-200 code or an empty body is ignored without any message; only a parsed
                // body produces either a price or a toast.
                if (response.code() == 200 && !TextUtils.isEmpty(response.body())) {
                    NewGoods newGoods = GsonUtils.fromJson(response.body(), NewGoods.class);
                    if (!TextUtils.isEmpty(newGoods.state)
                            && (Integer.parseInt(newGoods.state) == 0)) {
                        goods = newGoods;
                        // Only the first data element's price is shown. The formatted string is
                        // split at its first dot, so "1280.00" puts "1280" in moneyView and ".00"
                        // in moneyCentsView; the split expects formatPrice to return a string
                        // containing a dot.
                        String price = CommonUtils.formatPrice(newGoods.data.get(0).price.doubleValue());
                        moneyView.setText(price.substring(0, price.indexOf(".")));
                        moneyCentsView.setText(price.substring(price.indexOf(".")
                                , price.length()));
                        // More than three integer digits, such as the four in "1280", switch the
                        // integer part to size 17 so it fits.
                        if (moneyView.length() > 3) {
                            moneyView.setTextSize(17);
                        }
                    } else {
                        // A non-zero state leaves goods unchanged and shows the server's message.
                        ToastUtils.showToast(CalnoBexApplication.context,newGoods.msg);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtils.showToast(CalnoBexApplication.context, CommonUtils.getErrorMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_detial_call:
                // 拨打电话
                showPopup();
                break;
            case R.id.tv_applyIdentify:
                // 申请鉴定
                if (OwnActivity.isLoggedIn()) {
                    Intent intent = new Intent(this, PayOrderActivity.class);
                    intent.putExtra("detailid", goodsType);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(newGoodsExtra, goods);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(DetailActivity.this, LoginActivity.class));
                }
                break;
            case R.id.ll_title_back:
                finish();
                break;
        }
    }

    private void callConsultant(){
        // Dials only between 10:00 and 22:00 as judged by isCurrentTimeInRange; outside that
        // window a dialog states the working hours instead.
        if(CommonUtils.isCurrentTimeInRange(10,0,22,0)) {
            PeiXunActivity.callPhone(this, "13800000000");
        }else {
            new AlertDialog.Builder(this)
                    .setMessage("您好，我们的工作时间是上午10:00-晚上22:00")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }

    private void showPopup() {
        // A new popup is built on every tap; only its second row's icon and label are changed
        // here, per goodsType, while the other rows keep their layout content.
        popupWindow = new ShiwuHelpPopup(this, popupClickListener);
        ImageView ivTwo = (ImageView) popupWindow.contentView.findViewById(R.id.iv_2);
        TextView tvTwo = (TextView) popupWindow.contentView.findViewById(R.id.tv_2);
        if (goodsType == 1) {    // 在线
            ivTwo.setImageDrawable(getResources().getDrawable(R.mipmap.pop_photograph));
            tvTwo.setText("拍照实例");
        }
        if (goodsType == 2) {    // 实物
            ivTwo.setImageDrawable(getResources().getDrawable(R.mipmap.pop_question));
            tvTwo.setText("常见问题");
        }
        if (goodsType == 3) {    // 司法
            ivTwo.setImageDrawable(getResources().getDrawable(R.mipmap.pop_date));
            tvTwo.setText("所需材料");
        }
        // Anchored below the title bar's back area.
        popupWindow.showAsDropDown(backLayout);
    }

    /**
     * Handles taps in the popup built by showPopup; rows two and three choose their page by
     * goodsType, so for a type other than 1, 2 or 3 they do nothing.
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.v2:
                    popupWindow.dismiss();
                    break;
                case R.id.ll_1:
                    // Row one opens the same brand-range page for every type.
                    openWebPage("鉴定品牌范围", "https://pages.example/h5/works/identification.html");
                    break;
                case R.id.ll_2:
                    if(goodsType==1) {
                        openWebPage("拍照实例", "https://pages.example/h5/works/pictures.html");
                    }if(goodsType==2) {
                        openWebPage("常见问题", "https://pages.example/h5/works/Physical_identification.html");
                    }if(goodsType==3) {
                        openWebPage("所需材料", "https://pages.example/h5/works/judicial_expertise.html");
                    }
                    break;
                case R.id.ll_3:
                    if(goodsType==1) {
                        openWebPage("在线鉴定流程", "https://pages.example/h5/works/Online_process.html");
                    }if(goodsType==2) {
                        openWebPage("实物鉴定流程", "https://pages.example/h5/works/Physical_process.html");
                    }if(goodsType==3) {
                        openWebPage("司法鉴定流程", "https://pages.example/h5/works/Judicial_process.html");
                    }
                    break;
                case R.id.ll_4:
                    callConsultant();
                    break;

            }

        }
    };

    /**
     * Opens the given page inside TeamActivity, which receives the address and title as the "url"
     * and "title" extras.
     */
    private void openWebPage(String title, String url) {
        Intent intent = new Intent(DetailActivity.this, TeamActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause calls in pairs, so both lifecycle
        // methods forward to MobclickAgent.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
