/*
 * Base tab-host activity: subclasses supply the tab count, views, tags and content intents.
 * onCreate sets the layout, runs the setupViews and setupListeners hooks, builds the tabs and then
 * registers a receiver. Pressing back twice within two seconds broadcasts "exitApp", which that
 * receiver turns into System.exit(0); a delayed finish is also queued. onDestroy unregisters the
 * receiver, sends the user to the home screen and ends the process.
 */
package com.calnobex.admin.sheyipaiapp.framework;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;

/*
 * 封装TabView的Activity基类
 */
public abstract class MenuActivity extends TabActivity {
    private Context appContext;
    private LayoutInflater layoutInflater;
    private TabHost tabHost;
    private TabWidget tabWidget;
    /**
     * Remembered so that updateTab can clear the selected state of the previous tab.
     */
    private View currentTabView;//当前选择的tabView

    /**
     * 抽象方法，布局中按钮的数量
     */
    protected abstract int getTabCount();

    /**
     * 抽象方法，布局中界面的数量
     */
    protected abstract int getContentCount();

    /**
     * Supplies the activity intent shown as the content of tab index.
     */
    protected abstract Intent createTabIntent(int index);

    protected abstract View createTabView(int index);

    /**
     * The tag names the tab spec and is also stored on the tab view, so one tag links button and
     * content.
     */
    protected abstract String getTabTag(int index);

    protected abstract void bindTabContent(View view, int index);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        this.appContext = CalnoBexApplication.context;
        this.layoutInflater = getLayoutInflater();
        this.tabHost = getTabHost();
        this.tabWidget = getTabWidget();
        this.tabWidget.setStripEnabled(false);//分割线控制
        // Hooks run before addTabs, so subclass setup happens before any tab exists; the receiver
        // is registered last.
        setupViews();
        setupListeners();
        addTabs();
        registerExitReceiver();
    }

    protected void setupViews() {
    }

    protected void setupListeners() {
    }

    /**
     * 添加tab内容
     */
    private void addTabs() {
        // Tabs are added only when the tab and content counts match; otherwise no tab is created
        // and no error is raised.
        if (this.getTabCount() == this.getContentCount()) {
            for (int i = 0; i < this.getTabCount(); i++) {
                View tabView = createTabView(i); //按钮
                // updateTab switches tabs by this view tag, so it must equal the spec tag.
                tabView.setTag(getTabTag(i));
                TabHost.TabSpec ts = tabHost.newTabSpec(getTabTag(i));
                ts.setIndicator(tabView);
                ts.setContent(createTabIntent(i)); //界面
                this.tabHost.addTab(ts);
            }
        }
    }

    /**
     * 选择tab
     */
    protected void selectTab(int index) {
        this.tabHost.setCurrentTab(index);
    }

    /**
     * 默认显示第一界面
     */
    protected void selectFirstTab() {
        updateTab(createTabView(0));
    }


    /**
     * 点击tab事件
     */
    public void updateTab(View tabView) {
        // The view's tag must be the String tag used in addTabs for the switch to find the tab.
        this.tabHost.setCurrentTabByTag((String) tabView.getTag());
        tabView.setSelected(true);
        if (currentTabView != null) {
            // The previous view is deselected only when its id differs, so tapping the current tab
            // keeps it selected.
            if (tabView.getId() != currentTabView.getId()) {
                this.currentTabView.setSelected(false);
            }
        }
        this.currentTabView = tabView;
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the receiver registered in onCreate does not
        // outlive the activity.
        if (exitReceiver != null) {
            unregisterReceiver(exitReceiver);
        }
        super.onDestroy();
        // 回到桌面并结束进程
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        // The process is ended after the home screen is launched.
        System.exit(0);
    }

    private long lastBackPressTime = 0; // 上一次按返回键的时间

    // 当返回到首页的时候 用户点击两次返回就退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isExit = true;
        if (this instanceof MenuActivity) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Two-second window: a press at 0 ms shows the toast and records the time, and a
                // second press at 1500 ms exits. A press at 2500 ms instead shows the toast again
                // and restarts the window.
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    lastBackPressTime = System.currentTimeMillis();
                    ToastUtils.showToast(appContext, "再一次退出程序");
                    // Returning true consumes the first back press, so the activity is not
                    // finished by it.
                    return isExit;
                }
                ToastUtils.cancelToast();
                sendBroadcast(new Intent("exitApp"));
                // Message 1 finishes the activity one second later through exitHandler.
                exitHandler.sendEmptyMessageDelayed(1, 1000);
            } else {
                isExit = super.onKeyDown(keyCode, event);
            }
        } else {
            isExit = super.onKeyDown(keyCode, event);
        }
        return isExit;
    }


    private Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    finish();
                    break;
            }
        }
    };

    private ExitReceiver exitReceiver;

    private void registerExitReceiver() {
        IntentFilter filter = new IntentFilter();
        // Either action, "finshStartActivity" or the "exitApp" sent on double back, reaches
        // ExitReceiver.
        filter.addAction("finshStartActivity");
        filter.addAction("exitApp");
        exitReceiver = new ExitReceiver();
        registerReceiver(exitReceiver, filter);
    }

    private final class ExitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both registered actions end the process with System.exit(0).
            boolean isFinishStart = action.equals("finshStartActivity");
            if (action.equals("exitApp") | isFinishStart) {
                System.exit(0);
            }
        }
    }
}
