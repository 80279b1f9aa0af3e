/*
 * Pages a fixed list of guide views in a ViewPager. The last page's start button records that the
 * first launch is over, then opens MainActivity and closes the hosting activity. Pages are added
 * and removed by index, and each page view is itself the key object returned from instantiateItem.
 */
package com.calnobex.admin.sheyipaiapp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.ui.MainActivity;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;

import java.util.List;

/**
 * 引导页面中的viewpager适配器
 */
public class GuidePagerAdapter extends PagerAdapter {

    private List<View> views;
    private Activity activity;

    public GuidePagerAdapter(List<View> views, Activity activity) {
        this.views = views;
        this.activity = activity;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public int getCount() {
        // A null list yields zero pages instead of failing.
        if (views != null) {
            return (views.size());
        }
        return 0;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(views.get(position), 0);
        // The start button is looked up, through the whole pager, and given its listener only when
        // the last page is created.
        if (position == views.size() - 1) {
            TextView jump = (TextView) container.findViewById(R.id.iv_start_weibo);

            jump.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores isFirstOpen as false before the guide activity is finished.
                    markFirstOpenDone();
                    openMainActivity();
                }
            });
        }
        return views.get(position);
    }

    private void openMainActivity() {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * 标记已不是首次打开
     */
    private void markFirstOpenDone() {
        PrefsUtils.putBoolean(CalnoBexApplication.context, "isFirstOpen", false);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // No page state is saved, and restoreState restores nothing.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

}
