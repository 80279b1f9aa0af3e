/*
 * Lays out one TextView per string in rows, moving a tag to the next row when it would pass the
 * right edge. setTags rebuilds the children and gives each an id equal to its position. onMeasure
 * and onLayout share placeTags: it only computes the height when measuring and also places the
 * children when laying out. A click on any tag goes to a single listener together with the full
 * list of tags.
 */
package com.calnobex.admin.sheyipaiapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式标签布局：每个标签一个TextView，放不下就换行；标签的id就是它的下标
 */
public class DynamicTagFlowLayout extends ViewGroup implements View.OnClickListener {
    /**
     * The same views as the children, in the same order.
     */
    private final List<TextView> tagViews = new ArrayList<>();
    private OnTagClickListener tagClickListener;
    /**
     * 8dp in pixels, used as the gap between tags and rows and as the unit of each tag's padding.
     */
    private final int spacing;

    public DynamicTagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void setTags(List<String> tags) {
        // Clearing both keeps tagViews matched to the children.
        removeAllViews();
        tagViews.clear();
        for (int i = 0; i < tags.size(); i++) {
            TextView tag = new TextView(getContext());
            // Ids run 0..n-1, so a listener can get a tag's index with getId.
            tag.setId(i);
            tag.setText(tags.get(i));
            tag.setTextColor(getResources().getColor(R.color.black));
            tag.setBackgroundResource(R.drawable.round_white_gray);
            tag.setPadding(spacing * 2, spacing, spacing * 2, spacing);
            tag.setOnClickListener(this);
            tagViews.add(tag);
            addView(tag);
        }
    }

    public void setOnTagItemClickListener(OnTagClickListener listener) {
        tagClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (tagClickListener != null) {
            tagClickListener.onClick(v, tagViews);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured without limits, so a tag is never narrowed; a tag wider than the
        // row sits alone on its row and overflows.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measureChildren(unspecified, unspecified);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width is taken from the parent as given. The height comes from a dry run of
        // placeTags, and resolveSize then fits it to the parent's constraint.
        setMeasuredDimension(width, resolveSize(placeTags(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the laid-out width, so the positions match the height computed during measuring
        // when the widths agree.
        placeTags(r - l, true);
    }

    // 按行排列标签，返回总高度；layout 为 true 时同时摆放
    private int placeTags(int width, boolean layout) {
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // Wraps only when the row already holds a tag. E.g. width 300, no padding, spacing 24:
            // tags of width 120 sit at x 0 and x 144, and a third at x 288 would end at 408, so it
            // moves to x 0 on the next row.
            if (x > getPaddingLeft() && x + w > width - getPaddingRight()) {
                x = getPaddingLeft();
                // The next row starts below the tallest tag of the current row, plus spacing.
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            if (layout) {
                child.layout(x, y, x + w, y + h);
            }
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
        // With no tags this is just the top plus bottom padding.
        return y + lineHeight + getPaddingBottom();
    }

    public interface OnTagClickListener {
        void onClick(View tagView, List<TextView> allTagViews);
    }
}
