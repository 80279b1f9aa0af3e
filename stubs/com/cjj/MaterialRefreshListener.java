// 替身：com.cjj 的下拉刷新监听 MaterialRefreshListener。应用有的重写真名 onRefresh/onRefreshLoadMore，
// 有的重写混淆名 a/b，还会调用 super，所以四个方法都不抽象：真名默认转给混淆名。
package com.cjj;

public abstract class MaterialRefreshListener {
    /** 下拉刷新 */
    public void onRefresh(MaterialRefreshLayout layout) {
        a(layout);
    }

    /** 上拉加载更多 */
    public void onRefreshLoadMore(MaterialRefreshLayout layout) {
        b(layout);
    }

    /** a = onRefresh（混淆名） */
    public void a(MaterialRefreshLayout layout) {
    }

    /** b = onRefreshLoadMore（混淆名） */
    public void b(MaterialRefreshLayout layout) {
    }
}
