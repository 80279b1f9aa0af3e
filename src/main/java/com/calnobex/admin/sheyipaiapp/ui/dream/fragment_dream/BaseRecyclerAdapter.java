/*
 * Base adapter for the dream lists. It holds rows in dataList and, once a LoadingFooter is set,
 * appends one extra footer row after them. Subclasses create and bind only data rows; the footer
 * gets its own view type and is never bound. Callers call prepareAppend before fetching a page and
 * addData after it, passing hasMore false on the last page so the footer shows its end state, and
 * call clearData before a full reload.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.fragment_dream;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * dream 列表的适配器基类：数据行 + 可选的底部加载状态行（LoadingFooter）。
 * 子类实现 onCreateItemHolder/onBindItemHolder。
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Negative so it stays apart from the type 0 used for every data row.
     */
    private static final int TYPE_FOOTER = -1;
    protected List<T> dataList = new ArrayList<>();
    private LoadingFooter footerView;

    /**
     * Comparing references avoids a full refresh when the same footer is set again; passing null
     * removes the footer row.
     */
    public void setFooterView(LoadingFooter footer) {
        if (footerView != footer) {
            footerView = footer;
            notifyDataSetChanged();
        }
    }

    public void clearData() {
        dataList.clear();
        notifyDataSetChanged();
    }

    /**
     * @param hasMore false 表示没有下一页了，底部显示到底
     */
    public void addData(List<T> items, boolean hasMore) {
        // Items are appended, not replaced, so a refresh must call clearData first.
        dataList.addAll(items);
        if (!hasMore && footerView != null) {
            footerView.setState(LoadingFooter.State.TheEnd);
        }
        notifyDataSetChanged();
    }

    // 追加下一页之前底部恢复正常状态
    public void prepareAppend() {
        if (footerView != null) {
            footerView.setState(LoadingFooter.State.Normal);
        }
    }

    @Override
    public int getItemCount() {
        // The footer adds exactly one row: 10 items with a footer give 11, and position 10 is the
        // footer.
        return dataList.size() + (footerView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Data rows always report type 0, so onCreateItemHolder always receives 0 unless a
        // subclass overrides this method.
        return footerView != null && position == dataList.size() ? TYPE_FOOTER : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // The single footer view is reused as the holder's item and given RecyclerView layout
            // params at full width, since RecyclerView needs params of its own type.
            footerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(footerView) {
            };
        }
        return onCreateItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer's look comes from its state, so only data rows are passed on for binding.
        if (getItemViewType(position) != TYPE_FOOTER) {
            onBindItemHolder(holder, position);
        }
    }

    public abstract RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemHolder(RecyclerView.ViewHolder holder, int position);
}
