/*
 * Runs the home screen for the appraisal service. initView binds the views and sends every
 * tappable one to onClick. initData loads a banner image and a list of detail entries from the
 * server, reloads both on pull-to-refresh, and may log the user out. onClick opens other screens,
 * using the loaded list for the course icons and fixed titles and links for the rest. A Handler
 * spins one icon on a repeating timer between onResume and onPause. onResume also runs the version
 * check once per process.
 */
package com.calnobex.admin.sheyipaiapp.ui.identify;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.bean.GetDetailInfo;
import com.calnobex.admin.sheyipaiapp.bean.GetHeadline;
import com.calnobex.admin.sheyipaiapp.update.VersionChecker;
import com.calnobex.admin.sheyipaiapp.ui.own.OwnActivity;
import com.calnobex.admin.sheyipaiapp.utils.DisplayUtils;
import com.calnobex.admin.sheyipaiapp.utils.HttpUtils;
import com.calnobex.admin.sheyipaiapp.utils.JsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.SpUtils;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeMap;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class IdentifyActivity extends BaseActivity implements View.OnClickListener {

    private SwipeBackLayout swipeBackLayout;
    private LinearLayout titleBackLayout,
            functionLayout,
            queryLayout,
            curriculumLayout,
            tvLayout,
            personalTabLayout,
            companyTabLayout;
    private ObjectAnimator rotateAnimator;
    private MaterialRefreshLayout refreshLayout;
    private RelativeLayout personalLayout, companyLayout, teamLayout;
    private View personalIndicator, companyIndicator;
    private TextView personalTab, companyTab;
    /**
     * Filled only by a successful loadDetailInfo and read by openCurriculum. While it is empty
     * (before the first load, with no network, or after a failed load), the course icons do
     * nothing when tapped.
     */
    private ArrayList<GetDetailInfo.Data> detailList = new ArrayList<>();
    private ImageView titleLogo, bannerImage;
    private ImageView lookIcon, onlineIcon, judicialIcon, objectIcon;
    private ImageView governmentIcon, batchIcon,
            btvLifeIcon, phenixNetIcon,
            tourismIcon, btvNightIcon,
            tencentIcon, menIcon,
            lawNightIcon, sinaIcon;
    /**
     * Static, so it lasts for the whole process and not one activity instance. Once set in
     * onResume, later instances skip the version check.
     */
    public static boolean hasShownStartDialog = false;

    /**
     * A Handler built with no Looper argument binds to the thread that creates the activity, so
     * the animator is started on that thread. Message 1 is the only case and it posts itself
     * again, so one message keeps the loop going until onPause or onDestroy removes it.
     */
    private Handler rotateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    rotateAnimator = ObjectAnimator.ofFloat(lookIcon, "rotationY", 0f, 360f);
                    // A repeat count of 1 plays the animation twice, so each spin lasts 2 × 1000
                    // ms = 2 s.
                    rotateAnimator.setRepeatCount(1);
                    rotateAnimator.setDuration(1000);
                    rotateAnimator.start();
                    // The next spin is queued 5000 ms after this one starts, so there are about 3
                    // s of rest between spins.
                    rotateHandler.sendEmptyMessageDelayed(1, 5000);
                    break;
            }
        }
    };

    /**
     * Scans detailList for entries whose detailid equals the requested id and starts a screen with
     * that entry's hfiveurl. The id passed in comes from the fixed mapping in onClick (1, 2, 3 or
     * 4).
     */
    private void openCurriculum(int detailId) {
        for (int i = 0; i < detailList.size(); i++) {
            // Id 4 goes to PeiXunActivity with a fixed title and stops at the first match.
            if (detailId == 4 && detailId == detailList.get(i).detailid) {
                Intent intent=new Intent(this,PeiXunActivity.class);
                intent.putExtra("hfiveurl",detailList.get(i).hfiveurl);
                intent.putExtra("title","鉴定学院报名");
                startActivity(intent);
                break;
            } else if (detailId == detailList.get(i).detailid) {
                Intent intent = new Intent(this, DetailActivity.class);
                intent.putExtra("detailid", detailId);
                intent.putExtra("hfiveurl", detailList.get(i).hfiveurl);
                intent.putExtra("title", detailList.get(i).title);
                startActivity(intent);
            }
        }
    }

    /**
     * The extra type = 1 goes only through this path. openCurriculum's id-4 branch starts the same
     * activity without it.
     */
    private void openPeiXun(String title, String url) {
        Intent intent = new Intent(this, PeiXunActivity.class);
        intent.putExtra("hfiveurl", url);
        intent.putExtra("title", title);
        intent.putExtra("type",1);
        startActivity(intent);
    }

    /**
     * Sends an outside page to TeamActivity under the key "url". onClick's rl_team case starts
     * TeamActivity with "showid" instead.
     */
    private void openTeam(String title, String path) {
        Intent intent = new Intent(this, TeamActivity.class);
        intent.putExtra("url", path);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * Sends an empty parameter map. The result replaces detailList, and the refresh spinner stops
     * on a network error or on any 200 reply with a body.
     */
    private void loadDetailInfo() {
        TreeMap<String, String> paramMap = new TreeMap<>();

        HttpUtils.buildRequest(this, "https://api.example/app-web/app/user/getDetailInfo", paramMap).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                refreshLayout.finishRefresh();
            }

            @Override
            public void onSuccess(Response<String> response) {
                if (response.code() == 200 && !TextUtils.isEmpty(response.body())) {
                    GetDetailInfo detailInfo = JsonUtils.fromJson(response.body(), GetDetailInfo.class);
                    // An empty state short-circuits before parseInt. Otherwise state must parse as
                    // an integer, and only 0 counts as success. On failure the server's msg is
                    // shown and the old list is kept.
                    if (TextUtils.isEmpty(detailInfo.state) ||
                            Integer.parseInt(detailInfo.state) != 0) {
                        ToastUtils.showToast(CalnoBexApplication.context, detailInfo.msg);
                    } else {
                        // Clearing first replaces the list rather than adding to it, so repeated
                        // refreshes do not build up duplicate entries.
                        detailList.clear();
                        detailList.addAll(detailInfo.data);
                    }
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    /**
     * Uses the application context instead of the activity. Of the returned headlines, only
     * entries with type 0 affect the screen.
     */
    private void loadHeadline() {
        TreeMap<String, String> paramMap = new TreeMap<>();

        HttpUtils.buildRequest(CalnoBexApplication.context, "https://api.example/app-web/app/user/getHeadline", paramMap).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                refreshLayout.finishRefresh();
                // Unlike loadDetailInfo, a network error here also shows a generic error toast.
                ToastUtils.showToast(CalnoBexApplication.context, DisplayUtils.getErrorMessage());
            }

            @Override
            public void onSuccess(Response<String> response) {
                if (response.code() == 200 && !TextUtils.isEmpty(response.body())) {
                    GetHeadline headline = JsonUtils.fromJson(response.body(), GetHeadline.class);
                    // An empty state gets the generic error text, while a nonzero numeric state
                    // shows the server's own msg.
                    if (TextUtils.isEmpty(headline.state)) {
                        ToastUtils.showToast(CalnoBexApplication.context, DisplayUtils.getErrorMessage());
                    } else if (Integer.parseInt(headline.state) != 0) {
                        ToastUtils.showToast(CalnoBexApplication.context, headline.msg);
                    } else {
                        // Every type 0 entry is loaded into the same banner view in turn, so with
                        // several such entries each call targets bannerImage again.
                        for (int i = 0; i < headline.data.size(); i++) {
                            if (headline.data.get(i).type == 0) {
                                DisplayUtils.loadImage(headline.data.get(i).headlinepic, bannerImage);
                            }
                        }
                    }
                    // Both loaders call finishRefresh, so the first reply to arrive stops the
                    // pull-to-refresh indicator.
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    /**
     * Must run before initData, which uses refreshLayout and so needs the view bindings made here.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_identify);

        swipeBackLayout = getSwipeBackLayout();
        // Turns off swipe-to-close for this screen.
        swipeBackLayout.setEnableGesture(false);

        titleBackLayout = findViewById(R.id.ll_title_back);
        // The back button is hidden and the logo is shown in the shared title bar in its place.
        titleBackLayout.setVisibility(View.GONE);

        titleLogo = findViewById(R.id.iv_title_logo);
        titleLogo.setVisibility(View.VISIBLE);
        titleLogo.setBackgroundResource(R.mipmap.logo);

        bannerImage = findViewById(R.id.iv_banner);

        functionLayout = findViewById(R.id.ll_function);
        teamLayout = findViewById(R.id.rl_team);

        tvLayout = findViewById(R.id.ll_tv);
        curriculumLayout = findViewById(R.id.ll_curriculum);
        queryLayout = findViewById(R.id.ll_query);

        lookIcon = findViewById(R.id.iv_look);
        onlineIcon = findViewById(R.id.iv_online);
        judicialIcon = findViewById(R.id.iv_judicial);
        objectIcon = findViewById(R.id.iv_object);

        refreshLayout = findViewById(R.id.mrl_refreshLayout);
        // Only pull-to-refresh is used. The load-more callback in initData is left empty.
        refreshLayout.setLoadMore(false);

        setFinishOnTouchOutside(false);

        personalLayout = findViewById(R.id.rl_personal);
        personalIndicator = findViewById(R.id.view_personal);

        companyLayout = findViewById(R.id.rl_company);
        companyIndicator = findViewById(R.id.view_company);

        personalTab = findViewById(R.id.tv_personal);
        companyTab = findViewById(R.id.tv_company);

        personalTabLayout = findViewById(R.id.ll_personal);
        companyTabLayout = findViewById(R.id.ll_company);

        governmentIcon = findViewById(R.id.iv_government);
        batchIcon = findViewById(R.id.iv_batch);

        btvLifeIcon = findViewById(R.id.iv_btvlife);
        phenixNetIcon = findViewById(R.id.iv_phenixNet);
        tourismIcon = findViewById(R.id.iv_tourism);
        btvNightIcon = findViewById(R.id.iv_btvnight);
        tencentIcon = findViewById(R.id.iv_tencent);
        menIcon = findViewById(R.id.iv_men);
        lawNightIcon = findViewById(R.id.iv_lawnight);
        sinaIcon = findViewById(R.id.iv_sina);

        // Every view registered here is handled by onClick, which dispatches on the view id.
        bannerImage.setOnClickListener(this);
        teamLayout.setOnClickListener(this);
        curriculumLayout.setOnClickListener(this);
        queryLayout.setOnClickListener(this);
        tvLayout.setOnClickListener(this);
        onlineIcon.setOnClickListener(this);
        judicialIcon.setOnClickListener(this);
        objectIcon.setOnClickListener(this);
        personalLayout.setOnClickListener(this);
        companyLayout.setOnClickListener(this);

        batchIcon.setOnClickListener(this);
        governmentIcon.setOnClickListener(this);
        btvLifeIcon.setOnClickListener(this);
        phenixNetIcon.setOnClickListener(this);
        tourismIcon.setOnClickListener(this);
        btvNightIcon.setOnClickListener(this);
        tencentIcon.setOnClickListener(this);
        menIcon.setOnClickListener(this);
        lawNightIcon.setOnClickListener(this);
        sinaIcon.setOnClickListener(this);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        if (metric.densityDpi == 420) {

        }

    }

    /**
     * Stores the fallback chat account that OrderDetailActivity2 reads when an order has no
     * service phone of its own.
     */
    @Override
    protected void initData() {
        SpUtils.putString(this, "DefaultAppraisalServicePhone", "13800000000");

        if (SpUtils.getBoolean(this, "HasSetNum", false)) {
            SpUtils.putBoolean(this, "HasSetNum", true);
        }

        // Asks JPush to request its permissions through the application context.
        JPushInterface.requestPermission(CalnoBexApplication.context);

        // The first load happens only if the device is online. Pulling to refresh later runs both
        // requests no matter what the network state is.
        if (DisplayUtils.isNetworkConnected()) {
            loadHeadline();
            loadDetailInfo();
        }

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                //刷新
                loadHeadline();
                loadDetailInfo();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                //加载更多
            }
        });

        // The flag defaults to true, so when the key was never written, a logged-in user is logged
        // out on every startup.
        if (SpUtils.getBoolean(this, "isMustLogout", true)) {
            if (OwnActivity.isLoggedIn()) {
                logout();
            }
        }
    }

    /**
     * Does nothing unless the stored "isLogin" flag is true. Otherwise it clears the push alias,
     * all values SpUtils stores, and the login state, then broadcasts OwnActivity.logoutAction so
     * that listening screens can react.
     */
    public void logout() {
        if (SpUtils.getBoolean(CalnoBexApplication.context, "isLogin", false)) {
            // Setting an empty alias detaches this device from the user's push alias. The callback
            // result is ignored.
            JPushInterface.setAlias(this, "", new TagAliasCallback() {
                @Override
                public void gotResult(int code, String alias, Set<String> tags) {
                }
            });
            SpUtils.clear(CalnoBexApplication.context);
            DisplayUtils.clearLoginState(this);
            sendBroadcast(new Intent(OwnActivity.logoutAction));
        }

    }

    /**
     * Views with no case here, such as bannerImage, fall through the switch and do nothing.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The course icons map to detail ids as follows: online = 1, object = 2, judicial = 3,
            // curriculum = 4.
            case R.id.iv_online:
                openCurriculum(1);
                break;
            case R.id.iv_judicial:
                openCurriculum(3);
                break;
            case R.id.iv_object:
                openCurriculum(2);
                break;
            case R.id.ll_tv:
                startActivity(new Intent(this, TVActivity.class));
                break;
            case R.id.ll_curriculum:
                openCurriculum(4);
                break;
            case R.id.ll_query:
                startActivity(new Intent(this, QueryActivity.class));
                break;
            case R.id.rl_team:
                startActivity(new Intent(this, TeamActivity.class).putExtra("showid", 1));
                break;
            // The personal and company cases mirror each other. Each one makes its own tab black
            // and bold with its indicator and content visible, and makes the other tab gray and
            // normal with its indicator and content hidden.
            case R.id.rl_personal:
                companyTab.setTextColor(getResources().getColor(R.color.gray));
                personalTab.setTextColor(getResources().getColor(R.color.black));
                personalTab.getPaint().setFakeBoldText(true);
                companyTab.getPaint().setFakeBoldText(false);
                companyIndicator.setVisibility(View.GONE);
                personalIndicator.setVisibility(View.VISIBLE);
                companyTabLayout.setVisibility(View.GONE);
                personalTabLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_company:
                personalTab.setTextColor(getResources().getColor(R.color.gray));
                companyTab.setTextColor(getResources().getColor(R.color.black));
                companyTab.getPaint().setFakeBoldText(true);
                personalTab.getPaint().setFakeBoldText(false);
                personalIndicator.setVisibility(View.GONE);
                companyIndicator.setVisibility(View.VISIBLE);
                personalTabLayout.setVisibility(View.GONE);
                companyTabLayout.setVisibility(View.VISIBLE);
                break;
            // These two cases open fixed web pages in PeiXunActivity with type 1.
            case R.id.iv_government:
                openPeiXun("涉案商品鉴定", "https://h5.example/h5/works/The_identification.html");
                break;
            case R.id.iv_batch:
                openPeiXun("批量商品鉴定", "https://h5.example/h5/works/Bulk_commodities.html");
                break;
            // The media cases all use the same title and differ only in the fixed page URL passed
            // to TeamActivity.
            case R.id.iv_btvlife:
                openTeam("媒体报道", "http://www.tudou.com/programs/view/3V3Hv7hSlW4/");
                break;
            case R.id.iv_phenixNet:
                openTeam("媒体报道", "http://tj.ifeng.com/a/20170302/5429288_0.shtml");
                break;
            case R.id.iv_btvnight:
                openTeam("媒体报道", "http://www.takefoto.cn/viewnews-785169.html");
                break;
            case R.id.iv_men:
                openTeam("媒体报道", "http://www.weipintui.com/article/1595170.html");
                break;
            case R.id.iv_tourism:
                openTeam("媒体报道", "http://www.iqiyi.com/w_19rt9h3uoh.html");
                break;
            case R.id.iv_tencent:
                openTeam("媒体报道", "https://v.qq.com/x/cover/9380smz7ftnaptt/q03800l3bdt.html");
                break;
            case R.id.iv_sina:
                openTeam("媒体报道", "http://fashion.sina.com.cn/s/fo/2014-08-28/0933/doc-iawrnsfu1564757.shtml");
                break;
            case R.id.iv_lawnight:
                openTeam("媒体报道", "http://news.163.com/17/0313/13/CFDMEAQQ00018AOP.html");
                break;
        }
    }

    /**
     * Removing all pending messages keeps the spin loop from posting to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        rotateHandler.removeCallbacksAndMessages(null);
        setContentView(R.layout.view_null);
        rotateAnimator = null;
    }

    /**
     * Cancels the running spin and the queued next one, so nothing animates while the screen is in
     * the background. Umeng's pause is paired with its resume in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        rotateHandler.removeMessages(1);
        MobclickAgent.onPause(this);
    }

    /**
     * Sending message 1 with no delay restarts the spin loop each time the screen comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        rotateHandler.sendEmptyMessage(1);
        // Runs VersionChecker at most once per process, guarded by the static flag.
        if (!hasShownStartDialog) {
            new VersionChecker(this, 0).check();
            hasShownStartDialog = true;
        }
        MobclickAgent.onResume(this);
    }

}
