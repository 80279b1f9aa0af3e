/*
 * Online identification page. It reuses the parent's WebView screen with a different page, and its
 * apply button opens the order screen with detailid 1001 instead of placing a call.
 */
package com.calnobex.admin.sheyipaiapp.ui.fragment;

import android.content.Intent;

import com.calnobex.admin.sheyipaiapp.ui.identify.PayOrderActivity;
import com.calnobex.admin.sheyipaiapp.ui.own.LoginActivity;
import com.calnobex.admin.sheyipaiapp.ui.own.OwnActivity;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;

//在线鉴定：流程页，申请进入在线鉴定下单(detailid 1001)
public class Identify_onlineFragment extends Identify_mechanismFragment {

    public static Identify_onlineFragment newInstance(String arg) {
        return new Identify_onlineFragment();
    }

    @Override
    protected String pageUrl() {
        return "https://pages.example/h5/works/Online_process.html";
    }

    @Override
    protected void apply() {
        // Both the login flag and token validity must hold. Otherwise only the login screen opens,
        // and the user has to tap apply again after returning.
        if (OwnActivity.isLoggedIn() && CommonUtils.isLoginValid()) {
            startActivity(new Intent(getActivity(), PayOrderActivity.class).putExtra("detailid", 1001));
        } else {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }
}
