/*
 * Abstract base for the dream fragments: it adds the scrollable-container contract, whose members
 * each subclass must supply, and routes refresh through the subclass's own initData.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.base_dream;

import android.support.v4.app.Fragment;

import com.melrodex.ScrollableHelper;

/**
 * Describe: dream 中所有fragment所继承的fragment类
 */

public abstract class BaseFragment extends Fragment implements ScrollableHelper.ScrollableContainer {

    /**
     * Subclasses load their content here, and refresh calls it again, so repeated calls must be
     * harmless.
     */
    public abstract void initData();

    // 下拉刷新：重新加载第一页
    public void refresh() {
        initData();
    }
}
