/*
 * Dream record screen with four fragment tabs: all, ongoing, drawn and lucky. The shared static
 * initTabs sets the content layout, title and back button, then wires a ViewPager and TabLayout
 * through pages, which the dream home page also uses.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.fragment_dream.AllRecordFragment;
import com.calnobex.admin.sheyipaiapp.ui.dream.fragment_dream.HadRecordFragment;
import com.calnobex.admin.sheyipaiapp.ui.dream.fragment_dream.IngRecordFragment;
import com.calnobex.admin.sheyipaiapp.ui.dream.fragment_dream.LuckRecordFragment;

/**
 * 余梦记录：全部、进行中、已揭晓、幸运四个tab
 */
public class DreamRecordActivity extends BaseActivity {

    @Override
    protected void initView() {
        // The layout must be set here, in the first hook, because BaseActivity sets none and
        // attaches swipe-back in onPostCreate.
        initTabs(this, "梦想记录", new String[]{"全部", "进行中", "已揭晓", "幸运"},
                new Fragment[]{new AllRecordFragment(), new IngRecordFragment(), new HadRecordFragment(), new LuckRecordFragment()});
    }

    /**
     * 标题栏 + tab + ViewPager 的记录页（dm_ChargeRecordActivity 也用）
     */
    static void initTabs(final BaseActivity activity, String title, final String[] titles, final Fragment[] fragments) {
        activity.setContentView(R.layout.dream_activity_tabs);
        ((TextView) activity.findViewById(R.id.tv_title_name)).setText(title);
        activity.findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        ViewPager viewPager = (ViewPager) activity.findViewById(R.id.vp_tabs);
        // A limit equal to the tab count keeps every page alive off screen, so switching tabs does
        // not destroy and recreate a page's views.
        viewPager.setOffscreenPageLimit(fragments.length);
        viewPager.setAdapter(pages(activity, titles, fragments));
        ((TabLayout) activity.findViewById(R.id.tl_tabs)).setupWithViewPager(viewPager);
    }

    /** 一个标题一页的 pager 适配器（余梦首页也用） */
    static FragmentPagerAdapter pages(BaseActivity activity, final String[] titles, final Fragment[] fragments) {
        // titles and fragments are parallel arrays. getCount follows fragments, so titles must be
        // at least as long. The given fragment instances are returned as they are, not recreated.
        return new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        };
    }
}
