/*
 * Scroll listener that calls onLoadMore when scrolling comes to rest near the end of a list laid
 * out by a LinearLayoutManager. Subclasses override onLoadMore, which does nothing by default.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.fragment_dream;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表停止滚动时，最后可见的一行离末尾不到 threshold 行就加载下一页
 */
public class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private final int threshold;

    public EndlessRecyclerOnScrollListener(int threshold) {
        this.threshold = threshold;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Checked only at idle, so a fling triggers at most once, when it stops. For example, with
        // 30 items and threshold 3 it loads once the last visible position is 27 or later. Empty
        // lists and other layout managers never trigger.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && manager instanceof LinearLayoutManager && manager.getItemCount() > 0
                && ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= manager.getItemCount() - threshold) {
            onLoadMore(recyclerView);
        }
    }

    // 加载下一页
    public void onLoadMore(View view) {
    }
}
