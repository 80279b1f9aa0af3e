/*
 * Shows a titled screen whose body is a ViewPager of fragments from TabPagerAdapter2, with an
 * IndicatorView tab strip bound to that pager, and the back area in the title bar closes the
 * screen. Lifecycle hooks keep a static resumed flag and the analytics session in step with
 * whether the screen is in the foreground. Results of activities started from here are handed on
 * to the share library.
 */
package com.calnobex.admin.sheyipaiapp.ui.own;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.carbs.android.indicatorview.library.IndicatorView;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.adapter.TabPagerAdapter2;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

public class OwnIdentifyActivity extends BaseActivity{

    private IndicatorView indicatorView;
    private ViewPager viewPager;
    private LinearLayout backLayout;
    private TextView titleText;

    public final static String EXTRA_TITLE = "title";
    public final static String EXTRA_MESSAGE = "message";
    public static final String EXTRA_EXTRAS = "extras";
    /**
     * Static, so one value is shared by every instance: true between onResume and onPause, false
     * otherwise.
     */
    public static boolean resumed = false;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_ownidentify);
        indicatorView = (IndicatorView) findViewById(R.id.indicator_view);
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleText = (TextView) findViewById(R.id.tv_title_name);
        titleText.setText("鉴定订单");
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        TabPagerAdapter2 pagerAdapter = new TabPagerAdapter2(getSupportFragmentManager(),5);
        viewPager.setAdapter(pagerAdapter);
        // ViewPager keeps this many pages built on each side of the current one instead of its
        // default of one, so any page within four positions is not torn down when swiped away.
        viewPager.setOffscreenPageLimit(4);

        // Bound last, after the pager already has its adapter and page limit.
        indicatorView.setViewPager(viewPager);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after the base handling so the share library also receives the result of any
        // activity started from this screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


}
