/*
 * Hosts five identification pages in a ViewPager bound to a TabLayout, and each tab gets a custom
 * icon-and-title view that is rebuilt whenever the selection changes. initData depends on
 * viewPager and tabLayout having been found in initView. It clears a stored phone preference, asks
 * for push permission, may log the user out, builds the tabs with the third one selected, and
 * registers a receiver. On a "ReviewCast" broadcast that receiver jumps to the fourth page and
 * passes the order id to the material fragment. The first resume in a process runs an update
 * check, and two back presses within two seconds broadcast "exitApp" and then finish the activity.
 */
package com.calnobex.admin.sheyipaiapp.ui.identify;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.adapter.TabPagerAdapter;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.c.UpdateManager;
import com.calnobex.admin.sheyipaiapp.ui.fragment.BaseFragment;
import com.calnobex.admin.sheyipaiapp.ui.fragment.Identify_judicialFragment;
import com.calnobex.admin.sheyipaiapp.ui.fragment.Identify_materialobjectFragment;
import com.calnobex.admin.sheyipaiapp.ui.fragment.Identify_mechanismFragment;
import com.calnobex.admin.sheyipaiapp.ui.fragment.Identify_onlineFragment;
import com.calnobex.admin.sheyipaiapp.ui.fragment.Identify_safeguardingrightsFragment;
import com.calnobex.admin.sheyipaiapp.ui.own.OwnActivity;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.calnobex.admin.sheyipaiapp.widgets.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Set;

/**
 * 鉴定页，包含五个鉴定分类标签
 */
public class IdentifyActivity2 extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private ArrayList<Fragment> fragments;
    private ArrayList<String> titles;

    private LoadingDialog loadingDialog;

    /**
     * Static, so it lives as long as the process: the update check in onResume runs once per
     * process, not once per activity instance.
     */
    public static boolean hasShownNotice = false;

    /**
     * Kept apart from the list so the review receiver can call setReviewOrder on the same instance
     * that sits at index 3 of the pager.
     */
    private Identify_materialobjectFragment materialFragment;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_identify2);
        viewPager = (ViewPager) findViewById(R.id.identify_tab_pager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
    }

    @Override
    protected void initData() {
        // This dialog is dismissed in initTabs once the adapter is attached, so it covers only the
        // synchronous setup in between.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("");
        loadingDialog.show();

        // 把之前下单输入过的鉴定客服电话设为空
        PrefsUtils.putString(this, "DefaultAppraisalServicePhone", "");
        if (PrefsUtils.getBoolean(this, "HasSetNum", false)) {
            PrefsUtils.putBoolean(this, "HasSetNum", true);
        }

        JPushInterface.requestPermission(CalnoBexApplication.context);

        // Logs out only when isMustLogout is true (a missing key counts as true) and OwnActivity
        // reports a logged-in user; logout then checks the stored isLogin flag again.
        if (PrefsUtils.getBoolean(this, "isMustLogout", true) && OwnActivity.isLoggedIn())
            logout();

        // Tabs are built before the receiver is registered, so viewPager and materialFragment
        // exist by the time a ReviewCast can arrive.
        initTabs();
        registerReviewReceiver();
    }

    /**
     * Icons by tab index. createTabView indexes this array with the tab position, so its order and
     * length must match the fragments list built in initTabs.
     */
    private int[] tabIcons = {
            R.mipmap.tab_mechanism,
            R.mipmap.tab_safeguardingrights,
            R.mipmap.tab_online,
            R.mipmap.tab_materialobject,
            R.mipmap.tab_judicial
    };

    /*
     * 初始化tabs
     */
    private void initTabs() {

        materialFragment = Identify_materialobjectFragment.newInstance();

        // List order fixes the tab indices, and materialFragment must stay at index 3 because the
        // review receiver selects page 3.
        fragments = new ArrayList<>();
        fragments.add(Identify_mechanismFragment.newInstance(""));
        fragments.add(Identify_safeguardingrightsFragment.newInstance(""));
        fragments.add(Identify_onlineFragment.newInstance(""));
        fragments.add(materialFragment);
        fragments.add(Identify_judicialFragment.newInstance());

        // One title per fragment. titles.size() is the tab count used by every loop below, so it
        // must equal fragments.size() and tabIcons.length.
        titles = new ArrayList<>();
        titles.add("");
        titles.add("");
        titles.add("");
        titles.add("");
        titles.add("");

        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
        // A limit of 4 with five pages keeps every page alive, so switching tabs never recreates a
        // fragment.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(tabPagerAdapter);
        // setupWithViewPager creates the tabs from the adapter, so getTabAt in updateTabState only
        // returns tabs after this call.
        tabLayout.setupWithViewPager(viewPager);
        loadingDialog.dismiss();

        // Gives every tab its plain custom view first, then selects index 2 and redraws that tab
        // with the scale-up animation.
        for (int i = 0; i < titles.size(); i++) {
            updateTabState(i, false);
        }
        viewPager.setCurrentItem(2);
        updateTabState(2, true);

        // Each selection rebuilds every tab's view. For example, selecting page 3 redraws tabs 0,
        // 1, 2 and 4 plain and tab 3 scaled up.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < titles.size(); i++) {
                    if (i == position) {
                        updateTabState(position, true);
                    } else {
                        updateTabState(i, false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 已登录时清除登录信息并发送退出广播
     */
    public void logout() {
        // Does nothing unless isLogin is stored as true. Otherwise it sets an empty push alias,
        // clears all preferences, runs the shared logout handling and broadcasts "exit".
        if (PrefsUtils.getBoolean(CalnoBexApplication.context, "isLogin", false)) {
            JPushInterface.setAlias(this, "", new TagAliasCallback() {
                @Override
                public void gotResult(int code, String alias, Set<String> tags) {
                }
            });
            PrefsUtils.clear(CalnoBexApplication.context);
            CommonUtils.handleLogout(this);
            sendBroadcast(new Intent("exit"));
        }
    }

    /**
     * 更新Tab样式
     */
    private void updateTabState(int position, boolean isSelected) {
        // Clearing first detaches the old custom view; a freshly inflated view replaces it instead
        // of the old one being restyled.
        tabLayout.getTabAt(position).setCustomView(null);
        tabLayout.getTabAt(position).setCustomView(createTabView(position, isSelected));
    }

    /**
     * 自定义Tab view
     */
    public View createTabView(int position, boolean isSelected) {
        // Inflated with no parent, so the root's layout_* attributes from the XML are not applied.
        View tabView = LayoutInflater.from(this).inflate(R.layout.identify_item_tab, null);
        TextView titleText = (TextView) tabView.findViewById(R.id.txt_title);
        titleText.setText(titles.get(position));
        ImageView iconImage = (ImageView) tabView.findViewById(R.id.img_title);
        iconImage.setImageResource(tabIcons[position]);

        // Only a selected tab animates; an unselected tab needs no scale-down because its view is
        // newly inflated at normal size.
        if (isSelected)
            scaleUpTab(iconImage, titleText);

        return tabView;
    }


    /**
     * Scales the icon and the title from 1 to 1.2 over 400 ms with two animator sets started
     * together. The repeated 1.2 keyframe means full size is reached at 200 ms and held for the
     * last 200 ms.
     */
    private void scaleUpTab(ImageView imageView, TextView textView) {
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(imageView, "scaleY", 1f, 1.2f, 1.2f);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(imageView, "scaleX", 1f, 1.2f, 1.2f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorX, animatorY); //两个动画同时开始
        animatorSet.setDuration(400);
        animatorSet.start();

        ObjectAnimator animatorTextY = ObjectAnimator.ofFloat(textView, "scaleY", 1f, 1.2f, 1.2f);
        ObjectAnimator animatorTextX = ObjectAnimator.ofFloat(textView, "scaleX", 1f, 1.2f, 1.2f);
        AnimatorSet animatorSetText = new AnimatorSet();
        animatorSetText.playTogether(animatorTextX, animatorTextY); //两个动画同时开始
        animatorSetText.setDuration(400);
        animatorSetText.start();
    }

    private void scaleDownTab(ImageView imageView, TextView textView) {
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(imageView, "scaleY", 1.1f, 1f, 1f);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(imageView, "scaleX", 1.1f, 1f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorX, animatorY); //两个动画同时开始
        animatorSet.setDuration(400);
        animatorSet.start();

        ObjectAnimator.ofFloat(textView, "scaleY", 1.1f, 1f, 1f);
        ObjectAnimator.ofFloat(textView, "scaleX", 1.1f, 1f, 1f);
        AnimatorSet animatorSetText = new AnimatorSet();
        animatorSetText.playTogether(animatorX, animatorY);
        animatorSetText.setDuration(400);
        animatorSetText.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 只在首次进入时执行一次
        if (!hasShownNotice) {
            new UpdateManager(this, 0).checkUpdate();
            // Set after the check starts, so later resumes of this or any new instance skip it
            // until the process restarts.
            hasShownNotice = true;
        }

        // Umeng needs onResume and onPause paired per activity for its page and session
        // statistics.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    /**
     * 记录上次按返回键的时间
     */
    private long lastBackPressTime = 0;
    /**
     * Handles only "ReviewCast": it moves to page index 3 and hands the intent's reviewOrderId
     * extra to materialFragment.
     */
    private BroadcastReceiver reviewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ReviewCast")) {
                viewPager.setCurrentItem(3);
                materialFragment.setReviewOrder("", intent.getStringExtra("reviewOrderId"));
            }
        }
    };

    /**
     * 对广播的注册
     */
    public void registerReviewReceiver() {

        // Registered from initData and unregistered in onDestroy. The two must stay paired, since
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ReviewCast");
        registerReceiver(reviewReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(reviewReceiver);
        setContentView(R.layout.view_null);
    }

    /**
     * 当前页为BaseFragment时，两秒内连按两次返回键退出程序
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The double-press exit applies only when the current page's fragment is a BaseFragment;
        // otherwise the key gets the default handling.
        if (fragments.get(viewPager.getCurrentItem()) instanceof BaseFragment) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Example: a first press at 0 ms stores the time and shows the hint. A press at
                // 1500 ms is within 2000 ms, so the exit path runs. A press at 2500 ms instead
                // starts a new window.
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    lastBackPressTime = System.currentTimeMillis();
                    ToastUtils.showToast(CalnoBexApplication.context, "再一次退出程序");
                    return true;
                } else {
                    ToastUtils.cancelToast();
                    // Broadcasts exitApp, then finishes this activity one second later through
                    // handler message 1.
                    sendBroadcast(new Intent("exitApp"));
                    handler.sendEmptyMessageDelayed(1, 1000);
                    return true;
                }
            }
            // Keys other than back fall through to the default handling.
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Only what == 1 is handled, which finishes the activity; the second back press posts it.
     */
    private Handler handler = new Handler() {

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

}
