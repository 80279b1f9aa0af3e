/*
 * Shows the about screen. initView loads the layout, makes the title bar's back area close the
 * activity and sets the title text. onResume and onPause report the screen's visible time to Umeng
 * analytics.
 */
package com.calnobex.admin.sheyipaiapp.ui.own;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends BaseActivity{
    private LinearLayout backLayout;
    private TextView titleText;

    @Override
    protected void initView(){
        setContentView(R.layout.activity_about);
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleText = (TextView) findViewById(R.id.tv_title_name);
        titleText.setText("关于我们");
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Paired with MobclickAgent.onPause below, so the analytics session for this screen opens
        // and closes with the activity's visible lifetime.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
