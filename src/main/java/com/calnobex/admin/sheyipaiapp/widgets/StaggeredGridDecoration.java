/*
 * Computes item insets for a StaggeredGridLayoutManager with either orientation; the two branches
 * mirror each other across the axes. Drawing is empty, so only gaps appear and the color given to
 * the constructor is never painted.
 */
package com.calnobex.admin.sheyipaiapp.widgets;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class StaggeredGridDecoration extends BaseItemDecoration {
    public StaggeredGridDecoration(int horizontalSpace, int verticalSpace, int color) {
        super(horizontalSpace, verticalSpace, color);
    }

    @Override
    void drawDecoration(Canvas c, RecyclerView parent, RecyclerView.State state) {

    }

    @Override
    void applyOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) parent.getLayoutManager();
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams)
                view.getLayoutParams();
        int position = parent.getChildAdapterPosition(view);
        int totalSpanCount = layoutManager.getSpanCount();
        // A full-span item counts as covering every span, and any other item as one span.
        int spanSize = lp.isFullSpan() ? layoutManager.getSpanCount() : 1;
        if (layoutManager.getOrientation() == StaggeredGridLayoutManager.VERTICAL) {
            // Adapter position stands in for the first row. With 3 spans, positions 0 to 2 get top
            // space and position 3 does not; a full-span item at 0 gives 0+3-1=2<3 and also gets
            // it.
            if (position + spanSize - 1 < totalSpanCount) {
                // item位于第一行时设置顶部间距
                outRect.top = verticalSpace;
            }
            // Only the item ending at the last span gets the closing right gap, so a row has one
            // left gap per item plus one right gap; with 3 spans, spanIndex 2 gives 2+1==3.
            if ((lp.getSpanIndex() + spanSize) == totalSpanCount) {
                outRect.right = horizontalSpace;
            }
            outRect.bottom = verticalSpace;
            outRect.left = horizontalSpace;
        } else {
            // Horizontal layout swaps axes: the first items get left space, and the item ending at
            // the last span closes the column with bottom space.
            if (position + spanSize - 1 < totalSpanCount) {
                // item位于第一列时设置左侧间距
                outRect.left = horizontalSpace;
            }
            if ((lp.getSpanIndex() + spanSize) == totalSpanCount) {
                outRect.bottom = verticalSpace;
            }
            outRect.right = horizontalSpace;
            outRect.top = verticalSpace;
        }
    }
}
