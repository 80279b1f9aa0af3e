/*
 * Base for every screen. It creates a SwipeBackLayout, then runs six empty hook methods in a fixed
 * order during onCreate for subclasses to override. In onPostCreate it attaches the swipe layout
 * to the activity, after a hook has set the content view.
 */
package com.calnobex.admin.sheyipaiapp.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * 所有页面的基类。子类在视图钩子里自己 setContentView，这里不设布局；
 * 钩子按 initView → initViews → initContentView → initData → initListeners → initEvent 的顺序调用。
 * 每个页面都能右滑返回（首页自己关掉手势）。
 */
public class BaseActivity extends FragmentActivity {

    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 钩子里就可能调用 getSwipeBackLayout，所以先建好
        swipeBackLayout = new SwipeBackLayout(this);
        initView();
        initViews();
        initContentView();
        initData();
        initListeners();
        initEvent();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // 布局已设好，把页面内容挂到右滑返回布局里
        swipeBackLayout.attachToActivity(this);
    }

    /**
     * Returns the layout built in onCreate, so it is non-null from the first hook onward.
     */
    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    protected void initView() {
    }

    protected void initViews() {
    }

    protected void initContentView() {
    }

    protected void initData() {
    }

    protected void initListeners() {
    }

    protected void initEvent() {
    }
}
