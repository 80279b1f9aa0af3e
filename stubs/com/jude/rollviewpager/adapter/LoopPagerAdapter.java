// 替身：jude RollViewPager 的循环适配器 com.jude.rollviewpager.adapter.LoopPagerAdapter：
// 页数为真实数的 1000 倍，页面由 getView(container, 真实下标) 给出，点页面回调 RollPagerView 的点击监听。
package com.jude.rollviewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jude.rollviewpager.RollPagerView;

public abstract class LoopPagerAdapter extends PagerAdapter {
    private final RollPagerView rollPagerView;

    public LoopPagerAdapter(RollPagerView rollPagerView) {
        this.rollPagerView = rollPagerView;
    }

    public abstract View getView(ViewGroup container, int position);

    public abstract int getRealCount();

    @Override
    public int getCount() {
        return getRealCount() <= 1 ? getRealCount() : getRealCount() * 1000;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final int real = position % getRealCount();
        View view = getView(container, real);
        // 页面自己有点击监听时保留它
        if (!view.hasOnClickListeners()) view.setOnClickListener(v -> {
            if (rollPagerView.getOnItemClickListener() != null) rollPagerView.getOnItemClickListener().onItemClick(real);
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
