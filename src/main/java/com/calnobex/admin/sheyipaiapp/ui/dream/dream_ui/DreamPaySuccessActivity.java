/*
 * Confirms a finished investment with the title bar's back button hidden, offering two ways on:
 * MainActivity on tab 1, or DreamRecordActivity. Neither path calls finish, so this screen stays
 * on the back stack.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.ui.MainActivity;

/**
 * 支付成功Activity
 *
 */
public class DreamPaySuccessActivity extends BaseActivity implements View.OnClickListener {

    // 标题
    private TextView titleTextView;
    // 虚拟返回键
    private LinearLayout backLayout;
    // 继续投资
    private TextView continueView;
    // 查看记录
    private TextView recordView;

    @Override
    protected void initViews() {
        setContentView(R.layout.dream_activity_pay_success);

        titleTextView = (TextView) findViewById(R.id.tv_title_name);
        titleTextView.setText("投资成功");
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        // Hiding the back button leaves the two action views as the only exits within the screen.
        backLayout.setVisibility(View.GONE);
        continueView = (TextView) findViewById(R.id.tv_success_continue);
        recordView = (TextView) findViewById(R.id.tv_success_lookRecord);
        continueView.setOnClickListener(this);
        recordView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_success_continue:
                // 返回主页面
                Intent jumpIntent = new Intent(this, MainActivity.class);
                // Sends tab 1 as an extra so MainActivity can choose which tab to show.
                jumpIntent.putExtra("tab", 1);
                startActivity(jumpIntent);
                break;
            case R.id.tv_success_lookRecord:
                // 跳转到查看记录页面
                startActivity(new Intent(this, DreamRecordActivity.class));
                break;
        }
    }
}
