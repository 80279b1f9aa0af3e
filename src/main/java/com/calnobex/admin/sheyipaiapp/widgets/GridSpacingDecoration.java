/*
 * Spaces and draws dividers between the cells of a RecyclerView laid out by a GridLayoutManager,
 * in either orientation. applyOffsets reserves the gaps: every cell gets a leading and a trailing
 * gap on the cross axis, and cells in the first row or column and in the last column or row get an
 * extra outer gap. drawDecoration then paints the divider into those gaps. The first cell of each
 * row draws one line across the whole row, and every cell that is not last in its row draws a
 * short separator after itself. The layout manager must be a GridLayoutManager, because both
 * methods cast to it.
 */
package com.calnobex.admin.sheyipaiapp.widgets;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends BaseItemDecoration {
    /**
     * horizontalSpace and verticalSpace are pixel gap sizes, and they are also used as the divider
     * thickness.
     */
    public GridSpacingDecoration(int horizontalSpace, int verticalSpace, int color) {
        super(horizontalSpace, verticalSpace, color);
    }

    @Override
    public void drawDecoration(Canvas c, RecyclerView parent, RecyclerView.State state) {//画分割线
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.SpanSizeLookup spanSizeLookup = layoutManager.getSpanSizeLookup();//获得一个span大小查找器用来计算一行或一列应该有几个span
        // A null divider means spacing only, so applyOffsets still reserves the gaps but nothing
        // is painted.
        if (divider == null || layoutManager.getChildCount() == 0) {//不需要分割线或者没有孩子的情况
            return;
        }
        int spanCount = layoutManager.getSpanCount();//span的数量
        int count = parent.getChildCount();
        if (layoutManager.getOrientation() == GridLayoutManager.VERTICAL) {
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);//获取父容器的孩子位置
                int size = spanSizeLookup.getSpanSize(position);
                int index = spanSizeLookup.getSpanIndex(position, layoutManager.getSpanCount());
                // When the only insets are the ones from applyOffsets, the left inset equals
                // horizontalSpace, so this works out to (1)/2, which integer division turns into
                // 0. The divider then touches the child edge exactly.
                float lineOffsetX = (layoutManager.getLeftDecorationWidth(child) + 1 - horizontalSpace) / 2;//计算左边分割线的起始位置，并注意分割线的宽度
                float lineOffsetY = (layoutManager.getBottomDecorationHeight(child) + 1 - verticalSpace) / 2;//与上面相同
                // This is true for the first cell of any row after the first. With spanCount 3 and
                // single spans, position 3 gives 3+1 > 3, so a line is drawn above the second row.
                // Position 0 gives 1 <= 3, so no line is drawn above the top row.
                if ((position + size <= layoutManager.getSpanCount()) == false && index == 0) {//首行不画上分割线,只在每行首列画
                    //画上分割线
                    int lineLeft = layoutManager.getLeftDecorationWidth(child);//起始位置
                    // The line spans the parent's width minus the left inset on both sides, so one
                    // line per row covers every column.
                    int lineRight = parent.getWidth() - layoutManager.getLeftDecorationWidth(child);//结束位置
                    //计算Y坐标
                    int lineTop = (int) (child.getTop() - lineOffsetY) - verticalSpace;
                    int lineBottom = lineTop + verticalSpace;
                    divider.setBounds(lineLeft, lineTop, lineRight, lineBottom);
                    divider.draw(c);
                }
                // The last cell of a row has index+size equal to spanCount, so it gets no
                // separator after it. Cells spanning 2 of 3 columns from index 1 are also treated
                // as last.
                if ((size + index) != spanCount) {//不是一行的最后一列，画个右分割线
                    //画右分割线
                    int lineLeft = (int) (child.getRight() + lineOffsetX);//上面计算过这里不多说了
                    int lineRight = lineLeft + horizontalSpace;//右边线的宽度
                    int lineTop = child.getTop();//Y坐标
                    // Cells past the first row stretch upward by the offset so that they meet the
                    // row line above.
                    if ((position + size - 1) >= spanCount) {//非首行下面要减掉一个
                        lineTop = (int) (lineTop - lineOffsetY);
                    }
                    int lineBottom = (int) (child.getBottom() + lineOffsetY);//Y坐标
                    divider.setBounds(lineLeft, lineTop, lineRight, lineBottom);
                    divider.draw(c);
                }
            }
        } else {//横向
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);//获取孩子位置
                int size = spanSizeLookup.getSpanSize(position);//获取span大小
                int index = spanSizeLookup.getSpanIndex(position, layoutManager.getSpanCount());//获取span下标
                //下面跟上面一致
                float lineOffsetX = (layoutManager.getRightDecorationWidth(child) + 1 - horizontalSpace) / 2;
                float lineOffsetY = (layoutManager.getTopDecorationHeight(child) + 1 - verticalSpace) / 2;
                // This mirrors the vertical case with axes swapped. The first cell of each column
                // after the first draws one full-height line to its left.
                if ((position + size <= layoutManager.getSpanCount()) == false && index == 0) {//画左分割线
                    int lineLeft = (int) (child.getLeft() - lineOffsetX) - horizontalSpace;
                    int lineRight = lineLeft + horizontalSpace;
                    int lineTop = layoutManager.getTopDecorationHeight(child);
                    int lineBottom = parent.getHeight() - layoutManager.getTopDecorationHeight(child);
                    divider.setBounds(lineLeft, lineTop, lineRight, lineBottom);
                    divider.draw(c);
                }
                // Cells at the bottom of a column get no line below them. The bottom edge is
                // handled by the outer inset from applyOffsets.
                if ((index + size) != spanCount) {//画下分割线
                    int lineLeft = child.getLeft();
                    if ((position + size - 1) >= spanCount) {
                        lineLeft = (int) (lineLeft - lineOffsetX);
                    }
                    int lineRight = (int) (child.getRight() + lineOffsetX);
                    int lineTop = (int) (child.getBottom() + lineOffsetY);
                    int lineBottom = lineTop + verticalSpace;//横向边框的高度
                    divider.setBounds(lineLeft, lineTop, lineRight, lineBottom);
                    divider.draw(c);
                }
            }
        }
    }

    @Override
    public void applyOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {//设置偏移量
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int position = parent.getChildAdapterPosition(view);//获取孩子位置
        int spanCount = layoutManager.getSpanCount();//span数
        int orientation = layoutManager.getOrientation();//方向
        if (orientation == GridLayoutManager.VERTICAL) {
            // size+position-1 < spanCount marks cells whose span ends inside the first spanCount
            // positions, which is the top row when all spans are 1.
            if ((params.getSpanSize()+position-1) < spanCount) {// 如果是第一行
                outRect.top = verticalSpace;
            }
            if (params.getSpanIndex()+params.getSpanSize() == spanCount) {//如果是最后一列
                outRect.right = horizontalSpace;
            }
            // Every cell gets a bottom and a left gap, so each gap between neighbours is exactly
            // one space wide rather than two.
            outRect.bottom = verticalSpace;
            outRect.left = horizontalSpace;
        } else {//横向跟纵向有点相反
            if ((params.getSpanSize()+position-1) < spanCount) {// 如果是第一列
                outRect.left = horizontalSpace;//给左边偏移
            }
            if (params.getSpanIndex()+params.getSpanSize() == spanCount) {//如果是最后一行
                outRect.bottom = verticalSpace;//给下面偏移
            }
            // In the horizontal case every cell gets right and top gaps, and only the first column
            // and the last row get the extra outer ones.
            outRect.right = horizontalSpace;//竖线
            outRect.top = verticalSpace;//横线
        }
    }

}
