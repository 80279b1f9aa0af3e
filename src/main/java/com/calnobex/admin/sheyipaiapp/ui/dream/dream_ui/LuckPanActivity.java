/*
 * Shows a fixed lottery-wheel layout with no data loading or click handling, and reports this
 * screen's pause and resume to the MobclickAgent analytics session.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * @desc：抽奖转盘
 */
public class LuckPanActivity extends BaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_luckpan);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
