/*
 * Main tab screen built on MenuActivity. The parallel arrays TAB_CLASSES and TAB_NAMES give each
 * tab's activity and label, and the overridden factory methods pass them to the base class.
 * onCreate replaces the tab indicators with custom views whose clicks go to updateTab. It then
 * selects the tab given by the int extra "tab", both on launch and when a new intent reaches the
 * running screen.
 */
package com.calnobex.admin.sheyipaiapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.framework.MenuActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.DreamActvity;
import com.calnobex.admin.sheyipaiapp.ui.identify.IdentifyActivity2;
import com.calnobex.admin.sheyipaiapp.ui.own.OwnActivity;
import com.calnobex.admin.sheyipaiapp.ui.recycle.RecycleActivity;

/**
 * 主页：鉴定、余梦、回收、我的四个tab；int extra "tab" 选择要显示的tab
 */
public class MainActivity extends MenuActivity {

    /**
     * Index i of this array and index i of TAB_NAMES describe the same tab, so both arrays must
     * keep the same length and order.
     */
    private static final Class<?>[] TAB_CLASSES = {IdentifyActivity2.class, DreamActvity.class, RecycleActivity.class, OwnActivity.class};
    private static final String[] TAB_NAMES = {"鉴定", "余梦", "回收", "我的"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 用自己的tab视图换下TabHost默认的文字指示器，点击交给updateTab
        TabWidget tabWidget = getTabWidget();
        tabWidget.removeAllViews();
        for (int i = 0; i < getTabCount(); i++) {
            View tabView = createTabView(i);
            // The tag is the tab's label; for example, index 2 gets 回收.
            tabView.setTag(getTabTag(i));
            tabWidget.addView(tabView);
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateTab(v);
                }
            });
        }
        showTab(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showTab(intent);
    }

    private void showTab(Intent intent) {
        // An absent extra means 0, the 鉴定 tab.
        updateTab(getTabWidget().getChildTabViewAt(intent.getIntExtra("tab", 0)));
    }

    @Override
    protected int getTabCount() {
        return TAB_CLASSES.length;
    }

    @Override
    protected int getContentCount() {
        return TAB_CLASSES.length;
    }

    @Override
    protected Intent createTabIntent(int index) {
        return new Intent(this, TAB_CLASSES[index]);
    }

    @Override
    protected View createTabView(int index) {
        View view = getLayoutInflater().inflate(R.layout.main_tab_item, getTabWidget(), false);
        // updateTab 靠 id 区分前后两个tab
        view.setId(index + 1);
        bindTabContent(view, index);
        return view;
    }

    @Override
    protected String getTabTag(int index) {
        return TAB_NAMES[index];
    }

    @Override
    protected void bindTabContent(View view, int index) {
        ((TextView) view.findViewById(R.id.tv_main_tab)).setText(TAB_NAMES[index]);
    }
}
