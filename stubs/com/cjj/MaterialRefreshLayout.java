// 替身：com.cjj.MaterialRefreshLayout。第一个子 View 是内容：它到顶时往下拉、松手超过阈值就显示顶部转圈并回调 onRefresh；
// 开了加载更多且它到底时往上拉则显示底部转圈并回调 onRefreshLoadMore。finishRefresh / finishRefreshLoadMore 收起。
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MaterialRefreshLayout extends FrameLayout {
    private final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private final int trigger = (int) (64 * getResources().getDisplayMetrics().density);
    private MaterialRefreshListener listener;
    private boolean loadMore, refreshing, loading;
    private View content;
    private ProgressBar header, footer;
    private float downY, offset;

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        // XML attributes are ignored, though the library reads wave, colour and load-more settings
        // from them; load more turns on only through setLoadMore.
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        // Plain ProgressBar spinners take the place of the library's wave header and circular
        // progress.
        header = spinner(Gravity.TOP);
        footer = spinner(Gravity.BOTTOM);
    }

    private ProgressBar spinner(int gravity) {
        ProgressBar p = new ProgressBar(getContext());
        p.setVisibility(GONE);
        addView(p, new LayoutParams(trigger, trigger, gravity | Gravity.CENTER_HORIZONTAL));
        return p;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (content == null || refreshing || loading) return false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        if (ev.getAction() != MotionEvent.ACTION_MOVE) return false;
        float dy = ev.getY() - downY;
        return dy > slop && !content.canScrollVertically(-1)
                || dy < -slop && loadMore && !content.canScrollVertically(1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (content == null || refreshing || loading) return false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                offset = (ev.getY() - downY) / 2;
                if (offset < 0 && !loadMore) offset = 0;
                offset = Math.max(-2 * trigger, Math.min(2 * trigger, offset));
                content.setTranslationY(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (offset >= trigger && listener != null) {
                    refreshing = true;
                    content.setTranslationY(trigger);
                    header.setVisibility(VISIBLE);
                    listener.onRefresh(this);
                } else if (offset <= -trigger && listener != null) {
                    loading = true;
                    content.setTranslationY(-trigger);
                    footer.setVisibility(VISIBLE);
                    listener.onRefreshLoadMore(this);
                } else {
                    content.setTranslationY(0);
                }
                offset = 0;
                return true;
        }
        return false;
    }

    public void finishRefresh() {
        refreshing = false;
        header.setVisibility(GONE);
        content.setTranslationY(0);
    }

    public void finishRefreshLoadMore() {
        loading = false;
        footer.setVisibility(GONE);
        content.setTranslationY(0);
    }
}
