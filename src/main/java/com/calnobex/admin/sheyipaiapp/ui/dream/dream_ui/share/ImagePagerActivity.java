/*
 * Full-screen image browser. The URL array from the "image_urls" extra feeds a pager that builds
 * one ImageDetailFragment per page, and a text indicator shows the current page as position/total.
 * The start page comes from "image_index", and the indicator is set by hand once for that page,
 * because the listener only covers later page changes.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.share;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;

/**
 * 大图浏览：extra "image_urls" 图片地址，"image_index" 起始位置，底部显示 "第几张/共几张"
 */
public class ImagePagerActivity extends BaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.dream_activity_image_pager);
        // Callers must pass "image_urls", since the adapter and the indicator both read its
        // length.
        final String[] urls = getIntent().getStringArrayExtra("image_urls");
        final TextView indicator = (TextView) findViewById(R.id.tv_image_indicator);
        HackyViewPager viewPager = (HackyViewPager) findViewById(R.id.vp_image_pager);
        // A state pager adapter keeps only nearby fragments alive and saves state for the rest, so
        // long image lists stay bounded in memory.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return ImageDetailFragment.newInstance(urls[position]);
            }

            @Override
            public int getCount() {
                return urls.length;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setText((position + 1) + "/" + urls.length);
            }
        });
        // Default 0 opens the first image. For example, index 2 with 5 URLs opens the third page
        // and shows "3/5".
        int index = getIntent().getIntExtra("image_index", 0);
        viewPager.setCurrentItem(index);
        // For index 0 the page does not change, so no onPageSelected arrives and the text is set
        // directly here.
        indicator.setText((index + 1) + "/" + urls.length);
    }
}
