/*
 * Same shape as the identify-orders screen, but with AltTabPagerAdapter built with 3 and a
 * recycle-orders title. The back area closes the screen, IndicatorView follows the ViewPager, and
 * the lifecycle hooks mirror the foreground state into a static flag and the analytics session.
 */
package com.calnobex.admin.sheyipaiapp.ui.own;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.carbs.android.indicatorview.library.IndicatorView;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.adapter.AltTabPagerAdapter;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class OwnRecycleActivity extends BaseActivity{

    private IndicatorView indicatorView;
    private ViewPager viewPager;
    private LinearLayout backLayout;
    private TextView titleText;

    /**
     * Shared by all instances; true only between onResume and onPause.
     */
    public static boolean resumed = false;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_ownrecycle);
        indicatorView = (IndicatorView) findViewById(R.id.indicator_view);
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleText = (TextView) findViewById(R.id.tv_title_name);
        titleText.setText("回收订单");
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        AltTabPagerAdapter pagerAdapter = new AltTabPagerAdapter(getSupportFragmentManager(), 3);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one alive rather than ViewPager's
        // default of one, so going back to a nearby tab does not rebuild its fragment.
        viewPager.setOffscreenPageLimit(3);
        // Bound last, once the pager has its adapter and page limit.
        indicatorView.setViewPager(viewPager);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // 日志收集(开始)
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // 日志收集(结束)
        MobclickAgent.onPause(this);
    }
}
