/*
 * Shows the judicial-appraisal page: a fixed H5 page in a JavaScript-enabled WebView, plus an
 * apply button that leads to payment or to login. initView wires everything each time the view is
 * created and starts loadGoods. loadGoods stores a successful server result for goods type 301 in
 * goods, and onClick later puts that value into the PayOrderActivity intent. A help popup opens
 * TeamActivity web pages, or the consultant call, which only dials during service hours. The page
 * can call back into the app through the jumpVC bridge to open QueryActivity, and analytics page
 * start and end calls are paired in onResume and onPause.
 */
package com.calnobex.admin.sheyipaiapp.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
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
import com.calnobex.admin.sheyipaiapp.bean.NewGoods;
import com.calnobex.admin.sheyipaiapp.ui.identify.PayOrderActivity;
import com.calnobex.admin.sheyipaiapp.ui.identify.PeiXunActivity;
import com.calnobex.admin.sheyipaiapp.ui.identify.QueryActivity;
import com.calnobex.admin.sheyipaiapp.ui.identify.TeamActivity;
import com.calnobex.admin.sheyipaiapp.ui.own.LoginActivity;
import com.calnobex.admin.sheyipaiapp.ui.own.OwnActivity;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.utils.GsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.RequestFactory;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.calnobex.admin.sheyipaiapp.widgets.LoadingDialog;
import com.calnobex.admin.sheyipaiapp.widgets.MyWebView;
import com.calnobex.admin.sheyipaiapp.widgets.ShiwuHelpPopup;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.TreeMap;

//司法鉴定
public class Identify_judicialFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Root view inflated in onCreateView; initView looks up every child view from it, so it must
     * be set before initView runs.
     */
    private View view;
    private TextView applyButton;
    private MyWebView webView;
    private LinearLayout helpLayout;
    private ShiwuHelpPopup helpPopup;
    private View anchorView;
    /**
     * Stays null until loadGoods receives a response whose state is 0; it is then sent unchanged
     * to PayOrderActivity.
     */
    private NewGoods goods = null;

    @Override
    @SuppressLint("JavascriptInterface")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @SuppressLint("JavascriptInterface")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Both appraisal fragments inflate this same shared layout, so the view ids used below
        // exist in each of them.
        view = inflater.inflate(R.layout.identify_fragment_common, container, false);
        initView();
        return view;
    }

    @SuppressLint("JavascriptInterface")
    private void initView() {
        applyButton = (TextView) view.findViewById(R.id.tv_applyIdentify);
        webView = (MyWebView) view.findViewById(R.id.webview);
        helpLayout = (LinearLayout) view.findViewById(R.id.ll_help);
        anchorView = view.findViewById(R.id.view);
        // One dialog per view creation, captured by the client below. It is shown on every page
        // start and dismissed on every page finish, which includes navigation inside the page.
        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        webView.loadUrl("https://h5.example/h5//Luxurious/newsjudiciary.html");
        webView.getSettings().setJavaScriptEnabled(true);//设置webView支持javascript脚本
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // Exposes a QueryBridge instance to page scripts as the global object jumpVC, so a script
        // call to jumpVC.showAndroid() reaches the app.
        webView.addJavascriptInterface(new QueryBridge(), "jumpVC");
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
                super.onReceivedError(view, errorCode, description, failingUrl);

            }
        };
        webView.setWebViewClient(webViewClient);
        applyButton.setOnClickListener(this);
        // The request starts as soon as the view is built, so the apply button can be tapped
        // before goods has been filled.
        loadGoods();
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpPopup();
            }
        });

        //滚动到底部时为底部按钮留出边距
        webView.setOnCustomScroolChangeListener(new MyWebView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // The WebView counts as at the bottom when the scaled content height minus the
                // visible bottom edge is under 10 px. For example, content height 2000 at scale
                // 1.5 gives 3000; with a view height of 1200 and scrollY 1795, 3000 - 2995 = 5, so
                // the margin is applied.
                if (webView.getContentHeight() * webView.getScale() - (webView.getHeight() + webView.getScrollY()) < 10) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    // The y165 bottom margin keeps the page end clear of the apply button. Nothing
                    // here removes it, so it stays after the user scrolls back up.
                    layoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.y165));
                    webView.setLayoutParams(layoutParams);
                }
            }
        });
    }

    @Override
    protected void onVisible() {

    }

    @Override
    protected void onHidden() {

    }

    //显示帮助弹窗
    private void showHelpPopup() {
        // A new popup is built on every tap. The second row's icon and label are replaced so that
        // they read 所需材料, matching the page that ll_2 opens.
        helpPopup = new ShiwuHelpPopup(getActivity(), helpListener);
        ImageView iv2 = (ImageView) helpPopup.contentView.findViewById(R.id.iv_2);
        TextView tv2 = (TextView) helpPopup.contentView.findViewById(R.id.tv_2);
        iv2.setImageDrawable(getResources().getDrawable(R.mipmap.pop_date));
        tv2.setText("所需材料");
        helpPopup.showAsDropDown(anchorView);
    }

    //弹窗点击事件处理
    private View.OnClickListener helpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rows ll_1 to ll_3 open H5 pages with a title, and ll_4 goes to the hours-gated call.
            // Any other id does nothing.
            switch (v.getId()) {
                case R.id.ll_1://鉴定品牌范围
                    openWebPage("鉴定品牌范围", "https://h5.example/h5/works/identification.html");
                    break;

                case R.id.ll_2://所需材料
                    openWebPage("所需材料", "https://h5.example/h5/works/judicial_expertise.html");
                    break;

                case R.id.ll_3://司法鉴定流程
                    openWebPage("司法鉴定流程", "https://h5.example/h5/works/Judicial_process.html");
                    break;
                case R.id.ll_4://联系顾问
                    callConsultant();
                    break;
            }
        }
    };

    //打开网页界面
    private void openWebPage(String title, String url) {
        // The page address and its heading travel as the extras url and title.
        Intent intent = new Intent(getActivity(), TeamActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);//页面标题
        startActivity(intent);
    }

    //联系顾问
    private void callConsultant() {
        //服务时间为早上10:00-晚上21:00
        if (CommonUtils.isCurrentTimeInRange(10, 0, 21, 0)) {
            // Dials only when the current time is within 10:00–21:00. Outside that window, only a
            // dialog with the hours is shown and no call is placed.
            PeiXunActivity.callPhone(getActivity(), "10000000000");
        } else {
            new AlertDialog.Builder(getActivity()).setMessage("您好，我们的工作时间是上午10:00-晚上21:00").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }
    }

    public static Identify_judicialFragment newInstance() {
        return new Identify_judicialFragment();
    }

    //初始化已经立即鉴定的信息
    private void loadGoods() {
        Map<String, String> params = new TreeMap<>();
        // The TreeMap keeps the parameters sorted by key. The goods type sent here, 301, is the
        // same value onClick sends as detailid.
        params.put("goodsType", "301");
        String url = "https://api.example/app-web/app/goods/newGoodsTwo";
        RequestFactory.postWithSign(getActivity(), url, params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Only HTTP 200 with a non-empty body is parsed; any other response is ignored
                // without a message.
                if (response.code() == 200 && !TextUtils.isEmpty(response.body())) {
                    NewGoods newGoods = GsonUtils.fromJson(response.body(), NewGoods.class);
                    // state is a numeric string, and only 0 counts as success. For example, "0"
                    // stores the goods, while "1" shows the server's msg as a toast; an empty
                    // state also takes the toast branch.
                    if (!TextUtils.isEmpty(newGoods.state) && Integer.parseInt(newGoods.state) == 0) {
                        goods = newGoods;
                    } else {
                        ToastUtils.showToast(CalnoBexApplication.context, newGoods.msg);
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
            case R.id.tv_applyIdentify:
                // Both the logged-in flag and login validity must hold; otherwise the login screen
                // opens instead of payment.
                if (OwnActivity.isLoggedIn() && CommonUtils.isLoginValid()) {
                    Intent intent = new Intent(getActivity(), PayOrderActivity.class);
                    intent.putExtra("detailid", 301);
                    Bundle bundle = new Bundle();
                    // goods is put into the bundle as it stands, so the extra is null if no
                    // successful load has happened yet.
                    bundle.putSerializable("NewGoods", goods);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This page name must match the one given to onPageEnd in onPause so the analytics page
        // span pairs up.
        MobclickAgent.onPageStart("Identify_judicialFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Identify_judicialFragment");
    }

    //该类的方法可通过webView的js相互调用
    class QueryBridge {

        @JavascriptInterface
        public void showAndroid() {
            // Started through the host activity whenever the page script calls
            // jumpVC.showAndroid().
            Intent intent = new Intent(getActivity(), QueryActivity.class);
            getActivity().startActivity(intent);
        }
    }
}
