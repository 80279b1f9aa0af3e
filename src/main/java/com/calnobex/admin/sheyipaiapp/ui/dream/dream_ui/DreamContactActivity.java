/*
 * Contact screen with two rows. The QQ row opens a URI built from the trimmed tv_qq text through
 * ACTION_VIEW. The WeChat row copies the tv_wechat text to the clipboard, shows a toast, and
 * launches WeChat if it can be found.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.utils.DisplayUtils;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;

public class DreamContactActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backLayout;
    private RelativeLayout qqLayout, wechatLayout;
    private TextView titleText, qqText, wechatText;

    @Override
    protected void initView() {
        setContentView(R.layout.dream_activity_contact);

        titleText = (TextView) findViewById(R.id.tv_title_name);
        titleText.setText("");
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        qqLayout = (RelativeLayout) findViewById(R.id.rl_QQSer);
        wechatLayout = (RelativeLayout) findViewById(R.id.rl_wechatSer);
        qqText = (TextView) findViewById(R.id.tv_qq);
        wechatText = (TextView) findViewById(R.id.tv_wechat);

        qqLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_back:
                finish();
                break;
            case R.id.rl_QQSer:
                // Only the displayed QQ text varies in this URI, so editing tv_qq in the layout
                // changes the target.
                String url = "" + qqText.getText().toString().trim();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                break;
            case R.id.rl_wechatSer:

                //将文件复制道系统粘板
                DisplayUtils.copyToClipboard(wechatText.getText().toString().trim(), DreamContactActivity.this);
                ToastUtils.showToast(DreamContactActivity.this, "示例公众号已复制");

                //打开微信
                Intent wechatIntent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                if (wechatIntent != null) {
                    startActivity(wechatIntent);
                }
                break;
        }
    }
}
