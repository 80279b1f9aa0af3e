/*
 * Displays a remote page in a WebView for the detail screen, with a loading overlay shown while
 * each page loads and hidden when it finishes. The caller supplies the address through setUrl
 * before the view exists. onCreateView inflates the layout and configures the WebView. initData
 * later reloads the same address and then asks a hosting DreamDetailActivity to refresh its
 * current page. The WebView is also handed to the base class through getRecyclerView as the
 * fragment's scrolling content.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.fragment_dream;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.ui.dream.base_dream.BaseFragment;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.DreamDetailActivity;

public class DreamDetailPicFragment extends BaseFragment {
    private String url;
    private WebView webView;
    private View rootView;
    private WebViewClient webViewClient;
    private LinearLayout loadingView;

    /**
     * Returns an instance with no address, so setUrl must be chained before the view is created,
     * because initWebView loads url straight away.
     */
    public static DreamDetailPicFragment newInstance() {
        return new DreamDetailPicFragment();
    }

    /**
     * Needs rootView to be inflated already. It finds the WebView and overlay, starts loading url,
     * applies the settings, and installs the client that toggles the overlay.
     */
    private void initWebView() {
        webView = (WebView) rootView.findViewById(R.id.wv_view);
        loadingView = (LinearLayout) rootView.findViewById(R.id.ll_web_loading);
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true); // 设置显示缩放按钮
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Kept in a field so that initData can install the same client again.
        webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new navigation shows the overlay again, including links followed inside the
                // page.
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        };
        webView.setWebViewClient(webViewClient);
    }

    /**
     * Gives the base class the WebView as its scrolling view; this is null until onCreateView has
     * run.
     */
    @Override
    public View getRecyclerView() {
        return webView;
    }

    /**
     * Returns this so it can be chained, as in newInstance().setUrl(address).
     */
    public DreamDetailPicFragment setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Uses webView, so it only works after onCreateView. It reloads url, re-sets the client, then
     * notifies the host.
     */
    @Override
    public void initData() {
        webView.loadUrl(url);
        webView.setWebViewClient(webViewClient);
        notifyActivity();
    }

    /**
     * If the host is not a DreamDetailActivity, or the fragment is detached and getActivity()
     * returns null, the instanceof test fails and nothing is called.
     */
    public void notifyActivity() {
        if (getActivity() instanceof DreamDetailActivity) {
            ((DreamDetailActivity) getActivity()).refreshCurrentPage();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dream_detailpic, null);
        initWebView();
        return rootView;
    }


    /**
     * Passing true to clearCache removes the WebView's disk-cached files as well as its memory
     * cache.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.clearCache(true);
    }
}
