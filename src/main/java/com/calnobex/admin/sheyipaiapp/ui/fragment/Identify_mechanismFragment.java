/*
 * Identification intro page. It inflates a shared layout, loads a web page into its WebView and
 * wires the apply button to apply(). Subclasses swap the page by overriding pageUrl and the
 * button's action by overriding apply; the help row is always hidden.
 */
package com.calnobex.admin.sheyipaiapp.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.ui.identify.PeiXunActivity;

//机构鉴定：介绍页，申请由顾问电话对接
public class Identify_mechanismFragment extends BaseFragment {

    /**
     * The argument is ignored; every call returns a fresh fragment with no arguments.
     */
    public static Identify_mechanismFragment newInstance(String arg) {
        return new Identify_mechanismFragment();
    }

    protected String pageUrl() {
        return "https://h5.example/h5/works/Bulk_commodities.html";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.identify_fragment_common, container, false);
        WebView webView = (WebView) view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(pageUrl());
        view.findViewById(R.id.ll_help).setVisibility(View.GONE);
        view.findViewById(R.id.tv_applyIdentify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });
        return view;
    }

    /**
     * The default action starts a phone call to a fixed number through PeiXunActivity.callPhone.
     */
    protected void apply() {
        PeiXunActivity.callPhone(getActivity(), "10000000001");
    }

    /**
     * The visibility hooks do nothing here, since the page loads once in onCreateView.
     */
    @Override
    protected void onVisible() {
    }

    @Override
    protected void onHidden() {
    }
}
