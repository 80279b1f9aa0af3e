/*
 * Settings screen offering cache clearing, version display, logout and back, all routed through
 * one onClick switch. Cache clearing and logout post delayed messages to a main-thread handler,
 * which either dismisses the cache dialog in two stages or finishes the activity. logout signs out
 * of the chat service and updates the push alias. If the "isLogin" flag is set, it then wipes all
 * preferences, calls CommonUtils.handleLogout and broadcasts "exit" so receivers such as
 * UserInfoActivity reload their now-empty data.
 */
package com.calnobex.admin.sheyipaiapp.ui.own;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.framework.util.CacheUtils;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.calnobex.admin.sheyipaiapp.widgets.LoadingDialog2;
import com.umeng.analytics.MobclickAgent;

import java.util.Set;

/**
 * 类描述：系统设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView cacheButton;
    private TextView versionButton;
    private TextView exitButton;

    private TextView titleView;
    private TextView subtitleView;
    private ImageView avatarView;
    private LinearLayout backLayout;

    /**
     * The three dialogs are created in initData, so onClick depends on initData having run before
     * any click.
     */
    private LoadingDialog2 logoutDialog;
    private LoadingDialog2 cacheDialog;
    private LoadingDialog2 versionDialog;
    private String pendingText;

    /**
     * The handler also uses the literal 1 for the final cache-dialog dismissal, so these ids must
     * stay different from 1 and from each other.
     */
    private final int MSG_CACHE_DONE = 100;
    private final int MSG_FINISH = 102;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_setting);
        titleView = (TextView) findViewById(R.id.tv_title_name);
        titleView.setText("");
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        cacheButton = (TextView) findViewById(R.id.tv_deleteCache);
        versionButton = (TextView) findViewById(R.id.tv_seeVersion);
        exitButton = (TextView) findViewById(R.id.tv_exit);
        cacheButton.setOnClickListener(this);
        versionButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        logoutDialog = new LoadingDialog2(this);
        logoutDialog.setMessage("");
        cacheDialog = new LoadingDialog2(this);
        cacheDialog.setMessage("");
        versionDialog = new LoadingDialog2(this);
        versionDialog.setMessage("");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_deleteCache:
                // The cache is cleared synchronously before the dialog appears, so the dialog
                // timing is fixed and not tied to how long clearing takes.
                CacheUtils.clearCache(CalnoBexApplication.context);
                cacheDialog.show();
                // After 1500 ms MSG_CACHE_DONE changes the message and schedules message 1 another
                // 800 ms later, so the dialog closes about 2300 ms after the click.
                handler.sendEmptyMessageDelayed(MSG_CACHE_DONE, 1500);
                break;
            case R.id.tv_seeVersion:
                ToastUtils.showToast(this, getVersionName(this));
                break;
            case R.id.tv_exit:
                // The dialog is shown and then dismissed in the same click, after logout() returns
                // and before the handler fires.
                logoutDialog.show();
                logout();
                // Finishing is scheduled even when logout() found no login and did not finish the
                // screen itself.
                handler.sendEmptyMessageDelayed(MSG_FINISH, 1500);
                logoutDialog.dismiss();
                break;
            case R.id.ll_title_back:
                finish();
                break;
        }
    }

    public void logout() {
        // Chat sign-out and the alias update run whether or not the isLogin flag is set.
        logoutIm();
        // Sets the push alias to the literal shown; the callback ignores the result.
        JPushInterface.setAlias(this, "", new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
            }
        });
        // The flag must be read before the clear at the next step, which would erase it.
        boolean isLogin = PrefsUtils.getBoolean(CalnoBexApplication.context, "isLogin", false);
        if (!isLogin) {
            ToastUtils.showToast(getApplicationContext(), "");
        } else {
            PrefsUtils.clear(CalnoBexApplication.context);
            CommonUtils.handleLogout(this);
            // The "exit" action is the one UserInfoActivity's receiver filters on; it rereads the
            // just-cleared preferences.
            Intent intent = new Intent("exit");
            sendBroadcast(intent);
            finish();
        }
    }

    // 登出im
    public static void logoutIm() {
        // Signs out of the chat AuthService first, then LogoutHelper.cleanup resets the notifier,
        // sync observer and drop manager.
        NIMClient.getService(AuthService.class).logout();
        LogoutHelper.cleanup();
    }

    /**
     * A Handler built without a Looper binds to the thread that constructs the activity, so
     * handleMessage runs on the main thread and can touch dialogs.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 延迟关闭清除缓存的提示框
                case 1:
                    cacheDialog.dismiss();
                    break;
                case MSG_CACHE_DONE:
                    // The second stage swaps the message text, then schedules the real dismissal
                    // 800 ms later under id 1.
                    cacheDialog.setMessage("");
                    handler.sendEmptyMessageDelayed(1, 800);
                    break;
                case MSG_FINISH:
                    finish();
                    break;
            }
        }
    };

    /**
     * 描述：获取本地版本名号.
     *
     * @param context 应用上下文
     * @return String 版本号
     */
    public static String getVersionName(Context context) {
        // Stays the initial literal if the package lookup throws NameNotFoundException.
        String versionName = "";
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = context.getPackageManager();
            // 0代表是获取版本信息
            PackageInfo packInfo = packageManager.getPackageInfo("com.calnobex.admin.sheyipaiapp", 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the page to analytics; onPause ends the matching session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
