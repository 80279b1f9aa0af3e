/*
 * Shows one appraiser's profile from the appraiserInfo extra and loads that appraiser's customer
 * comments from the server. initView binds the views; initData fills them, installs the click
 * handlers and calls loadComments. The loadComments callback fills two lists shared with those
 * handlers: a one-item preview bound to the adapter, and the full list handed to EvaluateActivity.
 * A separate online-order block forwards the online extra, the order id and the appraiser to
 * PayOrderActivity, and is hidden when the caller passes fromTeam 1. The appraiserInfo extra is
 * required, because its fields are read straight away.
 */
package com.calnobex.admin.sheyipaiapp.ui.identify;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.adapter.EvaluateAdapter;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.bean.Appraiser;
import com.calnobex.admin.sheyipaiapp.bean.AppraiserEvaluate;
import com.calnobex.admin.sheyipaiapp.bean.Online;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.utils.GsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.RequestFactory;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.calnobex.admin.sheyipaiapp.widgets.PowerListView;
import com.calnobex.admin.sheyipaiapp.widgets.StarLinearLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * 类描述：我的鉴定师详情界面
 */

public class AppraiserDetailActivity extends BaseActivity {

    private static final String TAG = "AppraiserDetailActivity";
    private TextView titleText;
    private LinearLayout backLayout;
    // 鉴定师信息
    private ImageView iconImage;
    private TextView nameText;
    private ImageView levelImage;
    private TextView gradeText;
    private StarLinearLayout starLayout;
    private ImageView qualificationImage1;
    private ImageView qualificationImage2;
    private ImageView qualificationImage3;
    private TextView typeText;
    private TextView introText;
    // 客户评价
    private RelativeLayout evaluateLayout;
    private TextView evaluateNumText;
    private ProgressBar loadingBar;
    private PowerListView evaluateListView;
    private TextView allEvaluateText;
    private EvaluateAdapter evaluateAdapter;
    /**
     * Holds at most the first comment and backs evaluateAdapter, so the page previews a single
     * comment.
     */
    private ArrayList<AppraiserEvaluate.Data> evaluatePreviewList = new ArrayList<>();
    /**
     * Holds every comment received; it stays empty until loadComments succeeds, so opening the
     * full list earlier passes an empty list.
     */
    private ArrayList<AppraiserEvaluate.Data> allEvaluateList = new ArrayList<>();
    // 线上订单
    private LinearLayout onlineOrderLayout;
    private Appraiser.Data appraiser;
    private TextView priceText;

    private Online online;
    /**
     * Built from appraiserType in initData by mapping category digits to labels.
     */
    private String typeDescription = "";//鉴定品类

    @Override
    protected void initView() {
        setContentView(R.layout.activity_appraiserdetail);

        titleText = (TextView) findViewById(R.id.tv_title_name);
        titleText.setText("鉴定师详情");
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        iconImage = (ImageView) findViewById(R.id.iv_appraiser_icon);
        nameText = (TextView) findViewById(R.id.tv_appraiser_name);
        levelImage = (ImageView) findViewById(R.id.iv_appraiser_level);
        gradeText = (TextView) findViewById(R.id.tv_appraiser_grade);
        starLayout = (StarLinearLayout) findViewById(R.id.sv_appraiser_star);
        qualificationImage1 = (ImageView) findViewById(R.id.iv_appraiser_qualificationType1);
        qualificationImage2 = (ImageView) findViewById(R.id.iv_appraiser_qualificationType2);
        qualificationImage3 = (ImageView) findViewById(R.id.iv_appraiser_qualificationType3);
        typeText = (TextView) findViewById(R.id.tv_desType);
        introText = (TextView) findViewById(R.id.tv_appraiser_introduce);
        evaluateLayout = (RelativeLayout) findViewById(R.id.rl_evaluate);
        evaluateNumText = (TextView) findViewById(R.id.tv_evaluateNum);
        allEvaluateText = (TextView) findViewById(R.id.tv_allEvaluate);
        evaluateListView = (PowerListView) findViewById(R.id.plv_evaluate);
        loadingBar = (ProgressBar) findViewById(R.id.pb_evaluate);
        onlineOrderLayout = (LinearLayout) findViewById(R.id.ll_onlineOrder);
        priceText = (TextView) findViewById(R.id.tv_appraiser_price);

    }

    @Override
    protected void initData() {
        super.initData();

        Intent intent = getIntent();
        appraiser = (Appraiser.Data) intent.getSerializableExtra("appraiserInfo");
        online = (Online) intent.getSerializableExtra("online");
        // Read once and captured by the online-order click handler, which is why it is final.
        final String orderId = intent.getStringExtra("online_orderid");
        int fromTeamLabel = intent.getIntExtra("fromTeam", -1);
        // Callers from the team page pass 1 to hide the order block; a missing extra gives -1 and
        // leaves the block shown.
        if (1==fromTeamLabel) {
            onlineOrderLayout.setVisibility(View.GONE);
        }

        Log.i(TAG, "appraiserInfo:" + appraiser);

        CommonUtils.loadImage(appraiser.appraiserPic, iconImage);

        nameText.setText(appraiser.appraiserName);
        // The score text and the star bar both come from serviceStar: formatScore shapes the text
        // only, while the stars get the raw value cast to float.
        gradeText.setText(CommonUtils.formatScore(appraiser.serviceStar) + "分");
        starLayout.setScore((float) appraiser.serviceStar);

        // Levels 0 to 3 each pick one of four badges; any other level leaves the badge from the
        // layout unchanged.
        if (appraiser.appraiserLevel == 0) {
            levelImage.setImageResource(R.mipmap.a_gemmologist_ordinary);
        } else if (appraiser.appraiserLevel == 1) {
            levelImage.setImageResource(R.mipmap.a_gemmologist_senior);
        } else if (appraiser.appraiserLevel == 2) {
            levelImage.setImageResource(R.mipmap.a_gemmologist_expert);
        } else if (appraiser.appraiserLevel == 3) {
            levelImage.setImageResource(R.mipmap.a_gemmologist_star);
        }

        // qualificationType is a comma list of codes, so "1,3" reveals badges 1 and 3. Matching is
        // exact, so unknown codes and codes with spaces such as " 3" are ignored, and nothing is
        // hidden here.
        String[] qualificationTypes = appraiser.qualificationType.split(",");
        for (int i = 0; i < qualificationTypes.length; i++) {
            if (qualificationTypes[i].equals("1")) {
                qualificationImage1.setVisibility(View.VISIBLE);
            } else if (qualificationTypes[i].equals("2")) {
                qualificationImage2.setVisibility(View.VISIBLE);
            } else if (qualificationTypes[i].equals("3")) {
                qualificationImage3.setVisibility(View.VISIBLE);
            }
        }

        typeDescription = appraiser.appraiserType;

        // Each digit from 1 to 6 is replaced everywhere by its category label and separators are
        // kept, so "2,5" becomes two labels joined by the same comma; the labels contain no
        // digits, so a later replacement never alters an earlier one.
        if(typeDescription.contains("1")){
            typeDescription = typeDescription.replace("1", "箱包");
        }
        if(typeDescription.contains("2")){
            typeDescription = typeDescription.replace("2", "珠宝");
        }
        if(typeDescription.contains("3")){
            typeDescription = typeDescription.replace("3", "腕表");
        }
        if(typeDescription.contains("4")){
            typeDescription = typeDescription.replace("4", "服装");
        }
        if(typeDescription.contains("5")){
            typeDescription = typeDescription.replace("5", "配饰");
        }
        if(typeDescription.contains("6")){
            typeDescription = typeDescription.replace("6", "鞋靴");
        }

        typeText.setText("擅长品类：" + typeDescription);
        // A double hash in the description marks a line break.
        introText.setText(appraiser.appraiserDes.replace("##", "\n"));
        // Shows the price up to its first dot, dropping the fraction without rounding, so 299.9
        // shows as ¥299. The string form must contain a dot, because otherwise indexOf gives -1
        // and substring throws.
        priceText.setText("¥"+String.valueOf(appraiser.appraiserPrice).substring(0, String.valueOf(appraiser.appraiserPrice).indexOf(".")));

        // The spinner shows and the list hides until the comment request ends; every callback
        // branch that shows data or a toast also hides the spinner.
        loadingBar.setVisibility(View.VISIBLE);
        evaluateListView.setVisibility(View.GONE);
        // The adapter is bound to evaluatePreviewList itself, so later adds to that list appear
        // after notifyDataSetChanged.
        evaluateAdapter = new EvaluateAdapter(AppraiserDetailActivity.this, evaluatePreviewList);
        evaluateListView.setAdapter(evaluateAdapter);

        // The row and the link below open the same screen with the full list as a Serializable
        // extra. The list is read at click time, so it reflects whatever the request has added by
        // then.
        evaluateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//点击布局跳转到全部评价的界面
                Intent evaluateIntent = new Intent(AppraiserDetailActivity.this, EvaluateActivity.class);
                evaluateIntent.putExtra("evaluateIntent", allEvaluateList);
                startActivity(evaluateIntent);
            }
        });
        allEvaluateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//点击跳转到全部评价的界面
                Intent evaluateIntent = new Intent(AppraiserDetailActivity.this, EvaluateActivity.class);
                evaluateIntent.putExtra("evaluateIntent", allEvaluateList);
                startActivity(evaluateIntent);
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        onlineOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent payIntent = new Intent(AppraiserDetailActivity.this, PayOrderActivity.class);
                payIntent.putExtra("online", online);
                payIntent.putExtra("online_orderid", orderId);
                payIntent.putExtra("detailid", 1001);
                payIntent.putExtra("appraiserInfo", appraiser);
                startActivity(payIntent);
            }
        });

        // 请求数据
        loadComments("" + appraiser.userId);
    }

    /**
     * 获取他人评论
     */
    private void loadComments(String appraiserUserId) {
        // Sends only appraiseUserId, with no token, unlike the address and team requests.
        Map<String, String> map = new TreeMap<>();
        map.put("appraiseUserId", appraiserUserId);
        RequestFactory.postWithSign(AppraiserDetailActivity.this, "https://api.example/app-web/app/dispatch/appraiserComments", map)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // A 200 response with an empty body falls through every branch, leaving
                        // the spinner visible and showing no message.
                        if (response.code() == 200) {
                            if (!TextUtils.isEmpty(response.body())) {
                                AppraiserEvaluate appraiserEvaluate = GsonUtils.fromJson(response.body(), AppraiserEvaluate.class);
                                if (!TextUtils.isEmpty(appraiserEvaluate.state)) {
                                    if (Integer.parseInt(appraiserEvaluate.state) == 0) {
                                        loadingBar.setVisibility(View.GONE);
                                        evaluateListView.setVisibility(View.VISIBLE);
                                        // With N comments the count shows N (for example 4), but
                                        // the preview gets only comment 0; with none, the count
                                        // shows 0 and both the list and the see-all link are
                                        // hidden.
                                        if (appraiserEvaluate.data.size() != 0) {
                                            evaluateNumText.setText("" + appraiserEvaluate.data.size());
                                            evaluatePreviewList.add(appraiserEvaluate.data.get(0));
                                            evaluateAdapter.notifyDataSetChanged();
                                        } else {//评论数为0条的情况
                                            evaluateNumText.setText("0");
                                            evaluateListView.setVisibility(View.GONE);
                                            allEvaluateText.setVisibility(View.GONE);
                                        }
                                        // The full list is filled after the preview in both cases,
                                        // so it stays empty when there are zero comments.
                                        allEvaluateList.addAll(appraiserEvaluate.data);
                                    }else {
                                        loadingBar.setVisibility(View.GONE);
                                        ToastUtils.showToast(CalnoBexApplication.context, appraiserEvaluate.msg);
                                    }
                                } else { //返回的状态为空
                                    loadingBar.setVisibility(View.GONE);
                                    ToastUtils.showToast(CalnoBexApplication.context, CommonUtils.getErrorMessage());
                                }
                            }
                        } else {
                            loadingBar.setVisibility(View.GONE);
                            ToastUtils.showToast(CalnoBexApplication.context, CommonUtils.getErrorMessage());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A failure hides the spinner but leaves the list hidden, so the comment
                        // area stays blank.
                        loadingBar.setVisibility(View.GONE);
                        ToastUtils.showToast(CalnoBexApplication.context, CommonUtils.getErrorMessage());
                    }
                });
    }

    //友盟统计
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    //友盟统计
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
