/*
 * Shows a horizontal, snapping list of pigs loaded from the server next to web pages of pig
 * information, and closes itself when a charge-success broadcast arrives. initView builds the
 * RecyclerView with a PigAdapter that shares the pigList and imageIds lists. initData and
 * loadPigList therefore fill those lists in place and notify the adapter instead of replacing
 * them. The web layout starts out visible. Tapping the adopt button hides it, tapping the blurred
 * image shows it again, and webVisible tracks which state is current.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.pig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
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
import com.calnobex.admin.sheyipaiapp.ui.dream.adapter.PigAdapter;
import com.calnobex.admin.sheyipaiapp.ui.dream.domain.PigList;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.Dm_ChargeSuccessActivity;
import com.calnobex.admin.sheyipaiapp.utils.HttpUtils;
import com.calnobex.admin.sheyipaiapp.utils.JsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.SpUtils;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.calnobex.admin.sheyipaiapp.widgets.SpeedRecyclerView;
import com.calnobex.admin.sheyipaiapp.widgets.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DreamBuyPigActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleText;
    private LinearLayout titleBack;
    private SpeedRecyclerView pigRecyclerView;
    private ImageView blurImage;
    private PigAdapter pigAdapter;
    private WebView pigTextWebView;
    private WebView pigTextWebView2;
    private TextView nowAdoptButton;
    private RelativeLayout webLayout;
    private RelativeLayout pigListLayout;
    /**
     * Handed to PigAdapter by reference, so it must only be changed in place, never reassigned.
     */
    private List<PigList.Data> pigList=new ArrayList<>();
    /**
     * Drawable ids, filled in initData before the list request is made.
     */
    private List<Integer> imageIds=new ArrayList<>();
    private int selectedIndex=-1;
    /**
     * Lets onClick change webLayout's visibility only when it actually differs from the requested
     * state.
     */
    private boolean webVisible=true;

    /**
     * Appends the server's pigs to pigList and refreshes the adapter. Because it appends, calling
     * it a second time would add every pig again. A network error shows a toast, and a non-200 or
     * empty reply does nothing.
     */
    private void loadPigList() {
        String token=SpUtils.getString(this,"token","");
        Map<String,String> params=new TreeMap<>();
        params.put("token",token);
        HttpUtils.buildRequest(this,"https://203.0.113.1:8888/dream-app-web/app/signIn/getPigList",params)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.showToast(CalnoBexApplication.context,"网络繁忙，请稍后再试!");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        if(response.code()==200&&!TextUtils.isEmpty(response.body())){
                            PigList result = JsonUtils.fromJson(response.body(), PigList.class);
                            // A state of 0 means success; any other state shows the server's msg.
                            if(!TextUtils.isEmpty(result.state)&& Integer.parseInt(result.state)==0){
                                pigList.addAll(result.data);
                                pigAdapter.notifyDataSetChanged();
                            }else {
                                ToastUtils.showToast(CalnoBexApplication.context, result.msg);
                            }
                        }
                    }
                });
    }



    @Override
    protected void initView() {
        setContentView(R.layout.dream_activity_buypig);
        titleText = (TextView) findViewById(R.id.tv_title_name);
        titleText.setText("购买金猪");
        titleBack= (LinearLayout) findViewById(R.id.ll_title_back);
        titleBack.setOnClickListener(this);
        pigListLayout= (RelativeLayout) findViewById(R.id.rl_piglist);
        webLayout= (RelativeLayout) findViewById(R.id.rl_web);
        pigRecyclerView= (SpeedRecyclerView) findViewById(R.id.recyclerView);
        blurImage= (ImageView) findViewById(R.id.blurView);
        pigTextWebView= (WebView) findViewById(R.id.wv_pigText);
        pigTextWebView2= (WebView) findViewById(R.id.wv_pigText2);
        nowAdoptButton= (TextView) findViewById(R.id.tv_nowAdopt);
        blurImage.setOnClickListener(this);
        nowAdoptButton.setOnClickListener(this);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        pigRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter receives the same list objects that loadPigList and initData fill later.
        pigAdapter=new PigAdapter(pigList,imageIds,this);
        pigRecyclerView.setAdapter(pigAdapter);
        PigSnapHelper snapHelper=new PigSnapHelper();
        snapHelper.attachToRecyclerView(pigRecyclerView);
    }

    @Override
    protected void initData() {
        // Registered first, so a charge broadcast that arrives while the pages load still closes
        // the screen; it is undone in onDestroy.
        registerChargeReceiver();
        // Driven only by the first WebView's client: shown when a page starts loading and
        // dismissed when it finishes.
        final LoadingDialog loadingDialog=new LoadingDialog(this);
        // Both views load the same page; the settings and client below are applied only to
        // pigTextWebView.
        pigTextWebView.loadUrl("https://pages.example/h5/work/coin_pig.html");
        pigTextWebView2.loadUrl("https://pages.example/h5/work/coin_pig.html");
        pigTextWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        pigTextWebView.getSettings().setJavaScriptEnabled(true);
        pigTextWebView.getSettings().setLoadWithOverviewMode(true);
        pigTextWebView.getSettings().setAppCacheEnabled(true);
        pigTextWebView.getSettings().setDomStorageEnabled(true);
        WebViewClient client=new WebViewClient(){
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
        pigTextWebView.setWebViewClient(client);
        // Three passes of three drawables each give nine ids in the order copper, silver, golden,
        // repeated.
        for (int i = 0; i < 3; i++) {
            imageIds.add(R.mipmap.copper);
            imageIds.add(R.mipmap.silver);
            imageIds.add(R.mipmap.golden);
        }
        // Requested after imageIds is filled, so the adapter already has its images when the pigs
        // arrive.
        loadPigList();
    }
    // Closes this screen once a charge has succeeded
    private BroadcastReceiver chargeSuccessReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only this action; the check makes sure no other intent closes the
            // screen.
            if(intent.getAction().equals(Dm_ChargeSuccessActivity.chargeSuccessAction)){
                finish();
            }
        }
    };
    /**
     * Must be called only once per activity instance, because onDestroy unregisters the receiver
     * exactly once.
     */
    public void registerChargeReceiver(){
        IntentFilter filter=new IntentFilter();
        filter.addAction(Dm_ChargeSuccessActivity.chargeSuccessAction);
        registerReceiver(chargeSuccessReceiver,filter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_title_back:
                finish();
                break;
            case R.id.blurView:
                // Restores the web layout only if an earlier adopt tap hid it.
                if(!webVisible){
                    webLayout.setVisibility(View.VISIBLE);
                    webVisible=true;
                }
                break;
            case R.id.tv_nowAdopt:
                // Hides the web layout so the pig list and its controls are what remains in view.
                if(webVisible){
                    webLayout.setVisibility(View.GONE);
                    webVisible=false;
                }
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing true clears the WebView's disk cache as well as its memory cache.
        pigTextWebView.clearCache(true);
        // Matches the registration done in initData.
        unregisterReceiver(chargeSuccessReceiver);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics session that onResume starts.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
