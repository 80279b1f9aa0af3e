// 替身：jude RollViewPager 的轮播 View com.jude.rollviewpager.RollPagerView：内含一个 ViewPager，
// 贴到窗口上后每 playDelay 毫秒自动翻到下一页，点页面回调 OnItemClickListener。
package com.jude.rollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jude.rollviewpager.adapter.LoopPagerAdapter;

public class RollPagerView extends FrameLayout {
    private final ViewPager pager;
    private OnItemClickListener onItemClickListener;
    private int playDelay = 3000;
    private final Runnable play = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = pager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) pager.setCurrentItem((pager.getCurrentItem() + 1) % adapter.getCount());
            postDelayed(this, playDelay);
        }
    };

    public RollPagerView(Context context, AttributeSet attrs) {
        // XML attributes are ignored and no page-indicator hint is drawn, unlike the library,
        // which reads play delay and hint settings from them.
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(PagerAdapter adapter) {
        pager.setAdapter(adapter);
        if (adapter instanceof LoopPagerAdapter) pager.setCurrentItem(adapter.getCount() / 2, false);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    /** 自动翻页间隔（毫秒），≤0 不自动翻 */
    public void setPlayDelay(int delay) {
        playDelay = delay;
        removeCallbacks(play);
        if (delay > 0 && isAttachedToWindow()) postDelayed(play, delay);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setPlayDelay(playDelay);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(play);
        super.onDetachedFromWindow();
    }
}
