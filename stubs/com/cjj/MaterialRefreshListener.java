// 替身：com.cjj 的下拉刷新监听 MaterialRefreshListener。应用重写 onRefresh/onRefreshLoadMore，
// 有的还会调用 super，所以两个方法都不抽象。
package com.cjj;

public abstract class MaterialRefreshListener {
    /** 下拉刷新 */
    public void onRefresh(MaterialRefreshLayout layout) {
    }

    /** 上拉加载更多 */
    public void onRefreshLoadMore(MaterialRefreshLayout layout) {
    }
}
