/*
 * Adds spacing around RecyclerView items by choosing a strategy from the attached layout manager
 * the first time a callback needs it. Both the draw and offset callbacks are forwarded to that
 * strategy. The two-argument constructor leaves color at 0, which gives the strategy no divider
 * drawable.
 */
package com.calnobex.admin.sheyipaiapp.widgets;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int horizontalSpace, verticalSpace, color;
    private BaseItemDecoration delegate;

    public SpacesItemDecoration(int horizontalSpace, int verticalSpace) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
    }

    public SpacesItemDecoration(int horizontalSpace, int verticalSpace, int color) {
        this(horizontalSpace, verticalSpace);
        this.color = color;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The delegate is built lazily because the layout manager is known only once the view is
        // laid out. It is then cached, so changing the layout manager later keeps the first
        // strategy.
        if (delegate == null) {
            delegate = createDelegate(parent.getLayoutManager());
        }
        // The delegate draws before super.onDraw, so its drawing comes first on the canvas.
        delegate.drawDecoration(c, parent, state);
        super.onDraw(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (delegate == null) {
            delegate = createDelegate(parent.getLayoutManager());
        }
        delegate.applyOffsets(outRect, view, parent, state);
    }

    private BaseItemDecoration createDelegate(RecyclerView.LayoutManager manager) {
        // GridLayoutManager is tested first. Anything that is neither a grid nor a staggered grid,
        // including LinearLayoutManager or a null manager, gets DividerDecoration.
        return manager instanceof GridLayoutManager
                ? new GridSpacingDecoration(horizontalSpace, verticalSpace, color)
                : manager instanceof StaggeredGridLayoutManager
                ? new StaggeredGridDecoration(horizontalSpace, verticalSpace, color)
                : new DividerDecoration(horizontalSpace, verticalSpace, color);
    }
}
