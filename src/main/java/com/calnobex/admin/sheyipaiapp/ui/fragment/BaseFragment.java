/*
 * Abstract fragment that turns the visibility hint into onVisible or onHidden calls, recording it
 * in userVisible for subclasses.
 */
package com.calnobex.admin.sheyipaiapp.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * 分发可见/隐藏回调的Fragment基类
 */
public abstract class BaseFragment extends Fragment {

    protected boolean userVisible;

    /**
     * 根据可见状态回调onVisible()或onHidden()
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Read back after super stores it, so it equals isVisibleToUser; a callback fires on every
        // call, even when the value is unchanged.
        if (getUserVisibleHint()) {
            userVisible = true;
            onVisible();
        } else {
            userVisible = false;
            onHidden();
        }
    }

    /**
     * 可见时执行
     */
    protected abstract void onVisible();

    /**
     * 隐藏时执行
     */
    protected abstract void onHidden();

}
