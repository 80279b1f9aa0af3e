/*
 * Shows the physical-item appraisal page: a fixed H5 page in a JavaScript-enabled WebView, plus a
 * product picker popup filled with goods of type 201 from the server. loadGoods stores the
 * response in goods and copies each item's name, in order, into goodsNames, which become the
 * picker's tags. Tapping apply, or an outside call to setReviewOrder, checks login, then runs
 * checkWorkingHours, then showShiwuPopup. Tapping a tag sets selectedIndex, and the popup's
 * confirm button sends that item with reviewOrderId to PayOrderActivity. onPause clears
 * reviewOrderId and restores the button text; help rows open H5 pages or an hours-gated call, and
 * the page can open QueryActivity through the jumpVC bridge.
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
import com.calnobex.admin.sheyipaiapp.widgets.CallPopupWindow;
import com.calnobex.admin.sheyipaiapp.widgets.DynamicTagFlowLayout;
import com.calnobex.admin.sheyipaiapp.widgets.LoadingDialog;
import com.calnobex.admin.sheyipaiapp.widgets.MyWebView;
import com.calnobex.admin.sheyipaiapp.widgets.ShiwuHelpPopup;
import com.calnobex.admin.sheyipaiapp.widgets.TipDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

//实物鉴定
public class Identify_materialobjectFragment extends BaseFragment implements View.OnClickListener {

    private View view;
    private MyWebView webView;
    private TextView applyButton;
    private TextView titleText;
    /**
     * Rebuilt on every showShiwuPopup call; shiwuListener always dismisses the instance built most
     * recently.
     */
    private CallPopupWindow shiwuPopup;

    /**
     * Stays null until loadGoods gets a response whose state is 0.
     */
    private NewGoods goods = null;//已经立即鉴定的信息
    /**
     * Holds names in the same order as goods.data, so a tag's position matches the index of its
     * data item.
     */
    private ArrayList<String> goodsNames = new ArrayList<>();//商品名称列表

    private LinearLayout helpLayout;//帮助布局
    private ShiwuHelpPopup helpPopup;
    /**
     * Index into goods.data of the item shown and ordered. It is reset to 0 each time the popup
     * opens and set from the tapped tag's id.
     */
    private int selectedIndex = 0;//选择的是哪个产品

    private View anchorView;
    /**
     * An empty string means no report. setReviewOrder sets it, the order intent forwards it, and
     * onPause clears it.
     */
    private String reviewOrderId = "";//进入时的评估报告id

    @Override
    @SuppressLint("JavascriptInterface")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @SuppressLint("JavascriptInterface")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The same shared layout as the judicial fragment, so these view ids exist in both.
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
        // Shown on every page start and dismissed on every page finish, including navigation
        // inside the page.
        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());//加载中
        webView.loadUrl("https://h5.example/h5//Luxurious/newsentity.html");
        webView.getSettings().setJavaScriptEnabled(true);//设置webView支持javascript脚本
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // Page scripts reach QueryBridge through the global object jumpVC.
        webView.addJavascriptInterface(new QueryBridge(), "jumpVC");
        WebViewClient webViewClient = new WebViewClient() {
            @Override//加载过程中
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingDialog.show();
            }

            @Override//加载结束
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingDialog.dismiss();
            }

            @Override//加载失败
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }
        };
        webView.setWebViewClient(webViewClient);

        applyButton.setOnClickListener(this);
        // Starts right away; the picker shows a network toast instead of opening if the user gets
        // there before a successful result.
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
                // At the bottom when scaled content height minus the visible bottom edge is under
                // 10 px. For example, 1000 × 2.0 = 2000; with height 800 and scrollY 1195, 2000 -
                // 1995 = 5, which applies the margin.
                if (webView.getContentHeight() * webView.getScale() - (webView.getHeight() + webView.getScrollY()) < 10) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    // The y165 bottom margin keeps the page end clear of the apply button. It is
                    // never taken off here once it is set.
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
        // The second row is relabelled 常见问题 with a question icon, to match the page that ll_2
        // opens.
        helpPopup = new ShiwuHelpPopup(getActivity(), helpListener);
        ImageView iv2 = (ImageView) helpPopup.contentView.findViewById(R.id.iv_2);
        TextView tv2 = (TextView) helpPopup.contentView.findViewById(R.id.tv_2);
        iv2.setImageDrawable(getResources().getDrawable(R.mipmap.pop_question));
        tv2.setText("常见问题");
        helpPopup.showAsDropDown(anchorView);
    }

    //弹窗点击事件处理
    private View.OnClickListener helpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rows ll_1 to ll_3 open H5 pages, v2 only closes the popup, and ll_4 goes to the
            // call, which only dials during service hours.
            switch (v.getId()) {
                case R.id.ll_1://鉴定品牌范围
                    openWebPage("鉴定品牌范围", "https://h5.example/h5/works/identification.html");
                    break;

                case R.id.ll_2://常见问题
                    openWebPage("常见问题", "https://h5.example/h5/works/Physical_identification.html");
                    break;

                case R.id.ll_3://实物鉴定流程
                    openWebPage("实物鉴定流程", "https://h5.example/h5/works/Physical_process.html");
                    break;
                case R.id.v2:
                    helpPopup.dismiss();
                    break;
                case R.id.ll_4://联系顾问
                    callConsultant();
                    break;
            }
        }
    };

    //打开网页界面
    private void openWebPage(String title, String url) {
        // The address and heading are passed as the extras url and title.
        Intent intent = new Intent(getActivity(), TeamActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);//页面标题
        startActivity(intent);
    }

    //联系顾问
    private void callConsultant() {
        //服务时间为早上10:00-晚上21:00
        if (CommonUtils.isCurrentTimeInRange(10, 0, 21, 0)) {
            // Dials only within 10:00–21:00; at other times it shows a dialog with the hours and
            // places no call.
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

    //设置评估报告id并申请鉴定
    public void setReviewOrder(String name, String reviewOrderId) {
        // The id is stored even when it is empty, which replaces any earlier one. The button is
        // renamed only for a non-empty id, and only after onCreateView has created the button.
        this.reviewOrderId = reviewOrderId;
        if (!TextUtils.isEmpty(this.reviewOrderId)) {
            if(applyButton!=null) {
                applyButton.setText(name);
            }
        }
        //如果已经登录
        if (OwnActivity.isLoggedIn()) {
            //检查工作时间
            checkWorkingHours();
        } else {//未登录则引导到登录界面
            // When logged in, this follows the same path as tapping apply. When not logged in,
            // only the login screen opens and the picker is not shown afterwards by this call.
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Because these are reset on every pause, a later apply tap without a new setReviewOrder
        // call orders with an empty reviewOrderId.
        this.reviewOrderId = "";
        applyButton.setText("申请鉴定");
        // Paired with onPageStart in onResume under the same page name.
        MobclickAgent.onPageEnd("Identify_materialobjectFragment");
    }

    public static Identify_materialobjectFragment newInstance() {
        return new Identify_materialobjectFragment();
    }

    //初始化已经立即鉴定的信息
    private void loadGoods() {
        Map<String, String> params = new TreeMap<>();
        // The TreeMap keeps keys sorted. The 201 sent here is the same value the order intent
        // sends as detailid.
        params.put("goodsType", "201");
        String url = "https://api.example/app-web/app/goods/newGoodsTwo";
        RequestFactory.postWithSign(getActivity(), url, params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Only HTTP 200 with a non-empty body is parsed; other responses are ignored.
                if (response.code() == 200 && !TextUtils.isEmpty(response.body())) {
                    NewGoods newGoods = GsonUtils.fromJson(response.body(), NewGoods.class);
                    // Only a numeric state of 0 is success. For example, "0" stores the data,
                    // while "2" or an empty state shows the server's msg instead.
                    if (!TextUtils.isEmpty(newGoods.state) && Integer.parseInt(newGoods.state) == 0) {
                        goods = newGoods;
                        // Cleared first so that a repeated load replaces the names instead of
                        // appending duplicates.
                        goodsNames.clear();
                        for (int i = 0; i < goods.data.size(); i++) {
                            goodsNames.add(goods.data.get(i).goodsname);
                        }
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
                // Only the logged-in flag is checked here; login validity is checked later at the
                // popup's confirm button.
                if (OwnActivity.isLoggedIn()) {
                    checkWorkingHours();
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
        }
    }

    private void checkWorkingHours() {
        // Within hours the picker opens at once. Outside them, the tip still lets the user
        // continue to the picker, whereas callConsultant refuses to dial.
        if (CommonUtils.isCurrentTimeInRange(10, 0, 21, 0)) {
            showShiwuPopup();
        } else {
            //首先显示工作时间
            final TipDialog tipDialog = new TipDialog(getActivity());
            tipDialog.setDialogTitle("鉴定服务时间为早10:00-晚21:00!");
            tipDialog.setButtonTexts("取消", "继续");
            tipDialog.show();
            // The listener is attached after show(). Confirm opens the picker first and then
            // dismisses the tip.
            tipDialog.setListener(new TipDialog.TipDialogListener() {
                @Override
                public void onCancel() {
                    tipDialog.dismiss();
                }

                @Override
                public void onConfirm() {
                    showShiwuPopup();
                    tipDialog.dismiss();
                }
            });
        }
    }

    //显示实物鉴定列表弹窗
    private void showShiwuPopup() {
        shiwuPopup = new CallPopupWindow(getActivity(), shiwuListener);
        final ImageView picView = (ImageView) shiwuPopup.contentView.findViewById(R.id.iv_shiwuTypeImg);
        final TextView priceText = (TextView) shiwuPopup.contentView.findViewById(R.id.tv_shiwu_price);
        final TextView typeText = (TextView) shiwuPopup.contentView.findViewById(R.id.tv_shiwu_type);
        DynamicTagFlowLayout tagLayout = (DynamicTagFlowLayout) shiwuPopup.contentView.findViewById(R.id.dy_type);
        // With no loaded data (goods null or an empty list), no popup is shown and a check-network
        // toast appears instead.
        if (goods != null && goods.data.size() > 0) {
            // Reset so that the item displayed first is also the one ordered if no tag is tapped.
            selectedIndex = 0;
            // The price is shown up to its decimal point. For example, a price printing as 199.0
            // gives indexOf(".") = 3 and substring(0, 3) = "199".
            priceText.setText(String.valueOf(goods.data.get(0).price).substring(0, String.valueOf(goods.data.get(0).price).indexOf(".")));
            typeText.setText(goods.data.get(0).goodsname);
            CommonUtils.loadImage(goods.data.get(0).picurl, picView);
            //监听产品点击
            tagLayout.setOnTagItemClickListener(new DynamicTagFlowLayout.OnTagClickListener() {
                @Override
                public void onClick(View view, List<TextView> textViews) {
                    TextView textView = (TextView) view;
                    textView.setTextColor(getResources().getColor(R.color.white));
                    textView.setBackgroundResource(R.drawable.round_bg_black_conner);
                    // The tapped tag's view id is used directly as the index into goods.data, so
                    // each tag's id has to equal its position in goodsNames.
                    selectedIndex = textView.getId();
                    priceText.setText(String.valueOf(goods.data.get(selectedIndex).price).substring(0, String.valueOf(goods.data.get(selectedIndex).price).indexOf(".")));
                    typeText.setText(goods.data.get(selectedIndex).goodsname);
                    CommonUtils.loadImage(goods.data.get(selectedIndex).picurl, picView);
                    // Every tag whose id differs from the selection goes back to black text on the
                    // gray-edged white background, leaving only the tapped tag highlighted.
                    for (int i = 0; i < textViews.size(); i++) {
                        if (textViews.get(i).getId() != selectedIndex) {
                            textViews.get(i).setTextColor(getResources().getColor(R.color.black));
                            textViews.get(i).setBackgroundResource(R.drawable.round_white_gray);
                        }
                    }
                }
            });
            // The tags are built from goodsNames, which loadGoods fills in goods.data order.
            tagLayout.setTags(goodsNames);
            shiwuPopup.showAsDropDown(anchorView, 0, 0);
        } else {
            ToastUtils.showToast(CalnoBexApplication.context, "请检查网络");
        }
    }

    //弹窗点击事件处理
    private View.OnClickListener shiwuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_shiwuClose://关闭弹窗
                    shiwuPopup.dismiss();
                    break;
                case R.id.tv_nowIdentify://立即鉴定
                    // Ordering needs both login checks. The order intent carries
                    // goods.data[selectedIndex] under NewGoods_Data, detailid 201, and the current
                    // reviewOrderId, which may be empty.
                    if (OwnActivity.isLoggedIn() && CommonUtils.isLoginValid()) {
                        if (goods != null && goods.data.size() > 0) {
                            Intent intent = new Intent(getActivity(), PayOrderActivity.class);
                            intent.putExtra("detailid", 201);
                            intent.putExtra("reviewOrderId", reviewOrderId);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("NewGoods_Data", goods.data.get(selectedIndex));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                        // The popup closes after the logged-in branch whether or not the order
                        // screen was started.
                        shiwuPopup.dismiss();
                    } else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics page span that onPause ends under the same name.
        MobclickAgent.onPageStart("Identify_materialobjectFragment");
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
