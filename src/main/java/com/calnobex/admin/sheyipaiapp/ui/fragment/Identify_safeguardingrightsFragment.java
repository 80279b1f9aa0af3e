/*
 * Rights-protection identification page: the parent's intro screen with only the web page changed,
 * so apply still places the phone call.
 */
package com.calnobex.admin.sheyipaiapp.ui.fragment;

//维权鉴定（涉案商品）：介绍页，申请由顾问电话对接
public class Identify_safeguardingrightsFragment extends Identify_mechanismFragment {

    public static Identify_safeguardingrightsFragment newInstance(String arg) {
        return new Identify_safeguardingrightsFragment();
    }

    @Override
    protected String pageUrl() {
        return "https://h5.example/h5/works/The_identification.html";
    }
}
