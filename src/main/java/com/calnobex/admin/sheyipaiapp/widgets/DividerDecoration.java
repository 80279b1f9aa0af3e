/*
 * Reserves spacing around RecyclerView items and paints the inherited divider drawable into the
 * gap between neighbouring children. applyOffsets sets the gap sizes from the inherited
 * horizontalSpace and verticalSpace, and drawDecoration draws a line after each attached child
 * except the last. The orientation of the layout manager decides which axis is used. Both methods
 * cast the layout manager to LinearLayoutManager, so the list must use one.
 */
package com.calnobex.admin.sheyipaiapp.widgets;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 描述:RecyclerView分割线
 */

public class DividerDecoration extends BaseItemDecoration {

    public DividerDecoration(int horizontalSpace, int verticalSpace, int color) {
        super(horizontalSpace, verticalSpace, color);
    }


    @Override
    public void drawDecoration(Canvas c, RecyclerView parent, RecyclerView.State state) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        // Nothing is drawn when no divider drawable is set or no children are laid out.
        if (divider == null || layoutManager.getChildCount() == 0)
            return;
        final int childCount = parent.getChildCount();
        if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
            // Stops at childCount - 1, so no line is drawn after the last attached child.
            for (int i = 0; i < childCount - 1; i++) {
                final View child = parent.getChildAt(i);
                // Centres the line in the gap. Both operands are ints, so the division truncates
                // before the float assignment: with verticalSpace 4 and a top gap of 4, (4 + 1 -
                // 4) / 2 = 0, so the line starts right at the child's bottom.
                float lineOffset = (layoutManager.getTopDecorationHeight(child) + 1 - verticalSpace) / 2;
                final int left = layoutManager.getLeftDecorationWidth(child);
                final int right = parent.getWidth() - layoutManager.getLeftDecorationWidth(child);
                // Measured from the child's bottom edge, so the line moves with the item while
                // scrolling.
                final int top = (int) (lineOffset + child.getBottom());
                final int bottom = top + verticalSpace;

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        } else {
            for (int i = 0; i < childCount - 1; i++) {
                final View child = parent.getChildAt(i);
                // Same centring on the horizontal axis, also truncated: a left gap equal to
                // horizontalSpace gives (h + 1 - h) / 2 = 0.
                float lineOffset = (layoutManager.getLeftDecorationWidth(child) + 1 - horizontalSpace) / 2;
                final int left = (int) (lineOffset + child.getRight());
                final int right = left + horizontalSpace;

                final int top = layoutManager.getTopDecorationHeight(child);
                final int bottom = parent.getHeight() - layoutManager.getTopDecorationHeight(child);

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    @Override
    public void applyOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        // The position is compared with the adapter's total item count, not the visible children,
        // so the trailing gap appears only at the true end of the data.
        if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
            // 只有最后一项留出底部间距
            if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1)
                outRect.bottom = verticalSpace;
            // Set for every item, so each row has verticalSpace above it; with the last row's
            // bottom offset, both ends of the list get the same gap.
            outRect.top = verticalSpace;
            outRect.left = horizontalSpace;
            outRect.right = horizontalSpace;
        } else {
            // 只有最后一项留出右侧间距
            if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1)
                outRect.right = horizontalSpace;
            outRect.top = verticalSpace;
            outRect.left = horizontalSpace;
            outRect.bottom = verticalSpace;
        }
    }

}
