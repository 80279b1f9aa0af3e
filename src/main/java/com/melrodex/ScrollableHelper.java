/*
 * Decides whether the current scrollable child (list, ScrollView, RecyclerView or WebView) is
 * scrolled to its top, and passes a fling velocity on to it. The child is either a fixed view set
 * with setScrollableView or, once a provider is set, whatever the provider returns on each call.
 * This lets the helper follow whichever page is current.
 */
package com.melrodex;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;

public class ScrollableHelper {

    public interface ScrollableViewProvider {
        View getView();//返回 AdapterView|ScrollView|RecyclerView|WebView
    }

    public interface ScrollableContainer {
        View getRecyclerView();//当前页可滑动的View（RecyclerView 或 WebView）
    }

    private ScrollableViewProvider viewProvider;
    private View scrollableView;
    /**
     * The SDK level is read once, when the helper is created; fling2 uses it to choose between
     * fling and smoothScrollBy.
     */
    private int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * 用于动态设置{@link #scrollableView}
     */
    public ScrollableHelper() {
    }

    /**
     * 只用于返回view
     */
    public void setViewProvider(ScrollableViewProvider viewProvider) {
        this.viewProvider = viewProvider;
    }

    /**
     * 设置当前页的 ScrollableContainer
     */
    public void setCurrentScrollableContainer(final ScrollableContainer container) {
        // The view is fetched from the container on every query, not captured here.
        setViewProvider(new ScrollableViewProvider() {
            @Override
            public View getView() {
                return container.getRecyclerView();
            }
        });
    }

    public void setScrollableView(View scrollableView) {
        this.scrollableView = scrollableView;
    }

    private View getScrollableView() {
        // A provider, once set, takes precedence, and setScrollableView has no effect while one is
        // set.
        return viewProvider == null ? this.scrollableView : viewProvider.getView();
    }

    /**
     * 是否滑到顶部
     */
    public boolean isScrollableAtTop() {
        // With no view the answer is false; any view type not listed below throws
        // IllegalStateException.
        View view = getScrollableView();
        if (view == null) {
            return false;
        }
        if (view instanceof AdapterView) {
            return isAdapterViewAtTop((AdapterView) view);
        } else if (view instanceof ScrollView) {
            return isScrollViewAtTop((ScrollView) view);
        } else if (view instanceof WebView) {
            return isWebViewAtTop((WebView) view);
        } else if (view instanceof RecyclerView) {
            return isRecyclerViewAtTop((RecyclerView) view);
        } else {
            throw new IllegalStateException("scrollableView must be a instance of AdapterView|ScrollView|RecyclerView");
        }
    }

    private static boolean isRecyclerViewAtTop(RecyclerView recyclerView) {
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Only LinearLayoutManager and its subclasses, such as GridLayoutManager, are handled;
            // other layout managers fall through to false.
            if (layoutManager instanceof LinearLayoutManager) {
                int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                View topView = recyclerView.getChildAt(0);
                // An empty RecyclerView counts as at top. Otherwise item 0 must be first and its
                // top must not be above its top margin; for example, with a margin of 8, a top of
                // 8 is at top and a top of 3 is not.
                if (topView == null) {
                    return true;
                }
                //如果首个元素不是第一个，或者虽然是第一个元素，但是已经拖动出屏幕外
                return firstVisibleItemPosition == 0
                        && topView != null
                        && topView.getTop() >= ((ViewGroup.MarginLayoutParams) topView.getLayoutParams()).topMargin;
            }
        }

        return false;
    }

    private static boolean isAdapterViewAtTop(AdapterView adapterView) {
        if (adapterView != null) {
            int firstVisiblePosition = adapterView.getFirstVisiblePosition();
            // Item 0 must be first with its top exactly 0, so a getTop() of 1 already reports
            // false; a view with no children counts as at top.
            View topView = adapterView.getChildAt(0);
            //如果首个元素不是第一个，或者虽然是第一个元素，但是已经拖动出屏幕外
            if (topView == null || (firstVisiblePosition == 0
                    && topView != null
                    && topView.getTop() == 0)
                    ) {
                return true;
            }
        }
        return false;
    }

    private static boolean isScrollViewAtTop(ScrollView scrollView) {
        // A scroll offset of 0 or less counts as top, so a negative offset also counts.
        return scrollView != null &&
                scrollView.getScrollY() <= 0;
    }

    private static boolean isWebViewAtTop(WebView webView) {
        return webView != null &&
                webView.getScrollY() <= 0;
    }

    /**
     * The suppression covers AbsListView.fling, which is called only when sdkVersion is at least
     * 21.
     */
    @SuppressLint("NewApi")
    public void fling2(int firstVelocity, int currMaxScrollY, int currentScrollY) {
        View scrollableView = this.getScrollableView();
        if (scrollableView instanceof AbsListView) {
            final AbsListView listView = (AbsListView) scrollableView;
            if (sdkVersion >= 21) {
                listView.fling(firstVelocity);
            } else {
                // Below API 21 the list scrolls by currMaxScrollY pixels over currentScrollY
                // milliseconds, matching the distance and duration parameters of smoothScrollBy.
                listView.smoothScrollBy(currMaxScrollY, currentScrollY);
            }
        } else if (scrollableView instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) scrollableView;
            scrollView.fling(firstVelocity);
        } else if (scrollableView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) scrollableView;
            // RecyclerView and WebView are flung vertically only, with zero horizontal velocity;
            // views of other types are ignored.
            recyclerView.fling(0, firstVelocity);
        } else if (scrollableView instanceof WebView) {
            WebView webView = (WebView) scrollableView;
            webView.flingScroll(0, firstVelocity);
        }
    }
}
