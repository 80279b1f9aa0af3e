/*
 * A WebView that passes each change of scroll position to one optional listener, after the
 * superclass has handled the change.
 */
package com.calnobex.admin.sheyipaiapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 把滚动变化通知出去的WebView（用来判断是否滚到底部）
 */
public class MyWebView extends WebView {
    private OnScrollChangedListener scrollListener;

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // The listener gets the new offsets l and t and the previous offsets oldl and oldt,
            // all in pixels.
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public void setOnCustomScroolChangeListener(OnScrollChangedListener listener) {
        // Holds one listener at a time; passing null stops the notifications.
        scrollListener = listener;
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
