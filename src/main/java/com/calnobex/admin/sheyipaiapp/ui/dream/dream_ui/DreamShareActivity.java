/*
 * Share screen for the dream feature. The share button opens a SharePopupWindow, and a click on
 * one of five platform ids starts a Umeng ShareAction for a web page whose link carries the
 * "functionNum" extra. The activity is its own click listener and share callback, so share results
 * come back as toasts.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.calnobex.admin.sheyipaiapp.widgets.SharePopupWindow;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * 分享余梦：点"立即分享"选平台，用友盟分享新手指南页（extra "functionNum" 随链接带上）
 */
public class DreamShareActivity extends BaseActivity implements View.OnClickListener, UMShareListener {

    private SharePopupWindow sharePopup;

    @Override
    protected void initView() {
        setContentView(R.layout.dream_activity_share);
        ((TextView) findViewById(R.id.tv_title_name)).setText("分享");
        findViewById(R.id.ll_title_back).setOnClickListener(this);
        findViewById(R.id.tv_share).setOnClickListener(this);
        sharePopup = new SharePopupWindow(this, this);
    }

    @Override
    public void onClick(View v) {
        SHARE_MEDIA platform;
        // Back and the share button return early. Only the platform ids reach the sharing code;
        // any other id returns in default.
        switch (v.getId()) {
            case R.id.ll_title_back:
                finish();
                return;
            case R.id.tv_share:
                sharePopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                return;
            case R.id.ll_weixin:
                platform = SHARE_MEDIA.WEIXIN;
                break;
            case R.id.ll_friends:
                platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case R.id.ll_qq:
                platform = SHARE_MEDIA.QQ;
                break;
            case R.id.ll_qzone:
                platform = SHARE_MEDIA.QZONE;
                break;
            case R.id.ll_sina:
                platform = SHARE_MEDIA.SINA;
                break;
            default:
                return;
        }
        // An absent extra puts 0 in the link.
        UMWeb web = new UMWeb("https://cx.app.example/h5/work/novice.html?functionNum=" + getIntent().getIntExtra("functionNum", 0));
        web.setTitle("余梦");
        web.setDescription("一起来余梦，小投入圆大梦想");
        // setCallback(this) sends the share outcome to onStart, onResult, onError and onCancel
        // below.
        new ShareAction(this).setPlatform(platform).setCallback(this).withMedia(web).share();
        // The popup is dismissed as soon as the share starts, whether or not the share later
        // succeeds.
        sharePopup.dismiss();
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        ToastUtils.showToast(this, "分享成功");
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        ToastUtils.showToast(this, "分享失败");
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        ToastUtils.showToast(this, "分享已取消");
    }
}
