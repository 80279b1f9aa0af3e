/*
 * Supplies a ViewPager with pageCount pages, each built by FragmentFactory.createOrderFragment for
 * its position. FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment
 * for that position yet, and every page title is the empty string.
 */
package com.calnobex.admin.sheyipaiapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calnobex.admin.sheyipaiapp.ui.fragment.FragmentFactory;

public class TabPagerAdapter2 extends FragmentPagerAdapter {
    private int pageCount;

    public TabPagerAdapter2(FragmentManager fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    //返回应该显示哪个Fragment页面
    @Override
    public Fragment getItem(int position) {
        return FragmentFactory.createOrderFragment(position);
    }

    //返回一个int值，决定有多少个page
    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
