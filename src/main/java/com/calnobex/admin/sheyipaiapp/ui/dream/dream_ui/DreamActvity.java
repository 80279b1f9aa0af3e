/*
 * Home of the dream tab. A ViewPager holds the popular and progress fragments under a TabLayout,
 * all inside a SwipeRefreshLayout whose pull refreshes only the page on screen. Each time the
 * screen resumes with a logged-in user, it asks the server for the user's pig membership and
 * stores the answer both in static fields and in preferences. Four text buttons open the personal,
 * sign-in, quick-grab and guide screens.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.base_dream.BaseFragment;
import com.calnobex.admin.sheyipaiapp.ui.dream.domain.UserBalance;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.pig.DreamSignInActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.fragment_dream.PopularFragment;
import com.calnobex.admin.sheyipaiapp.ui.dream.fragment_dream.RateFragment;
import com.calnobex.admin.sheyipaiapp.ui.own.OwnActivity;
import com.calnobex.admin.sheyipaiapp.utils.HttpUtils;
import com.calnobex.admin.sheyipaiapp.utils.JsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.SpUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Map;
import java.util.TreeMap;

/**
 * 余梦首页（主页的tab）：人气、进度两个商品列表，下拉刷新当前列表；
 * 入口：个人中心、签到、快抢、新手指南
 */
public class DreamActvity extends BaseActivity implements View.OnClickListener {

    // 用户的小猪会员类型和到期时间（毫秒），由 requestSignInPig 从服务器取回
    public static int pigType;
    /**
     * These are static fields, so every screen in the process sees the last value fetched. They
     * start at 0.
     */
    public static long pigLoseTime;

    private static final String[] TITLES = {"人气", "进度"};
    /**
     * Fragment order matches TITLES, and both refresh callbacks index this array directly with
     * viewPager.getCurrentItem.
     */
    private final BaseFragment[] fragments = {PopularFragment.newInstance(), RateFragment.newInstance()};
    private SwipeRefreshLayout refreshLayout;
    private ViewPager viewPager;

    @Override
    protected void initView() {
        setContentView(R.layout.dream_activity_home);
        // The home page turns off swipe-back so a sideways swipe cannot close it.
        getSwipeBackLayout().setEnableGesture(false);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_dream_home);
        viewPager = (ViewPager) findViewById(R.id.vp_dream_home);
        viewPager.setAdapter(DreamRecordActivity.pages(this, TITLES, fragments));
        ((TabLayout) findViewById(R.id.tl_dream_home)).setupWithViewPager(viewPager);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fragments[viewPager.getCurrentItem()].refresh();
            }
        });
        // 列表没滚到顶时不下拉刷新
        refreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                View list = fragments[viewPager.getCurrentItem()].getRecyclerView();
                // Returning true blocks the refresh gesture. When there is no list yet it returns
                // false, so pulling always refreshes.
                return list != null && list.canScrollVertically(-1);
            }
        });
        findViewById(R.id.tv_dream_personal).setOnClickListener(this);
        findViewById(R.id.tv_dream_signIn).setOnClickListener(this);
        findViewById(R.id.tv_dream_quick).setOnClickListener(this);
        findViewById(R.id.tv_dream_guide).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (OwnActivity.isLoggedIn()) {
            // The token falls back to an empty string if none is saved.
            requestSignInPig(SpUtils.getString(this, "token", ""));
        }
    }

    /**
     * 列表加载完后收起下拉刷新
     */
    public void hideRefresh() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * 向服务器取用户的小猪会员类型和到期时间，存入静态变量和 "pigType"/"loseTime"
     */
    public static void requestSignInPig(String token) {
        // A TreeMap keeps the parameters ordered by key.
        Map<String, String> params = new TreeMap<>();
        params.put("token", token);
        // The application context is used so the request needs no live activity, which also lets
        // other screens call this static method.
        HttpUtils.buildRequest(CalnoBexApplication.context, "https://203.0.113.10:8888/dream-app-web/app/custompay/getUserBalance", params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                UserBalance balance = JsonUtils.fromJson(response.body(), UserBalance.class);
                // 未登录或出错时没有 data，保持原值
                if (balance != null && balance.data != null && balance.data.size() > 0) {
                    // Only the first entry of data is read.
                    pigType = balance.data.get(0).pigType;
                    pigLoseTime = balance.data.get(0).loseTime;
                    // Saved to preferences so the values outlive the process, whereas the static
                    // fields reset when it restarts.
                    SpUtils.putInt(CalnoBexApplication.context, "pigType", pigType);
                    SpUtils.putLong(CalnoBexApplication.context, "loseTime", pigLoseTime);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any other clicked id matches no case and does nothing.
        switch (v.getId()) {
            case R.id.tv_dream_personal:
                startActivity(new Intent(this, PersonalActivity.class));
                break;
            case R.id.tv_dream_signIn:
                startActivity(new Intent(this, DreamSignInActivity.class));
                break;
            case R.id.tv_dream_quick:
                startActivity(new Intent(this, Dream_QuickGoodsActivity.class));
                break;
            case R.id.tv_dream_guide:
                startActivity(new Intent(this, NewGuideActivity.class));
                break;
        }
    }
}
