/*
 * Launch screen. On first open it shows three guide pages in a ViewPager; otherwise it waits 1.5
 * seconds and opens MainActivity. The choice depends on the "isFirstOpen" preference, which
 * initData reads after initView has set the layout.
 */
package com.calnobex.admin.sheyipaiapp.ui;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.adapter.GuidePagerAdapter;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动页：首次打开显示引导页（最后一页的按钮进入主页），以后稍等片刻直接进入主页
 */
public class SplashActivity extends BaseActivity {

    private final Handler handler = new Handler();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_splash);
        getSwipeBackLayout().setEnableGesture(false);
    }

    @Override
    protected void initData() {
        // Defaults to true, so a device with no stored value sees the guide.
        if (PrefsUtils.getBoolean(this, "isFirstOpen", true)) {
            List<View> views = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                View page = View.inflate(this, R.layout.guide_page, null);
                // 只有最后一页显示"立即体验"
                if (i < 2) {
                    page.findViewById(R.id.iv_start_weibo).setVisibility(View.GONE);
                }
                views.add(page);
            }
            ViewPager guidePager = (ViewPager) findViewById(R.id.vp_guide);
            guidePager.setVisibility(View.VISIBLE);
            guidePager.setAdapter(new GuidePagerAdapter(views, this));
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // finish() removes the splash from the back stack, so pressing Back on the
                    // main page does not return here.
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                }
            }, 1500);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending launch if the splash is closed during the 1.5-second wait, so
        // MainActivity is not started afterwards.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
