// Stand-in for the NetEase IM UIKit entry point (com.netease.nim.uikit.api.NimUIKit), working on the local IM.
package com.netease.nim.uikit.api;

import android.content.Context;

import com.netease.nim.uikit.api.model.UIKitObservable;
import com.netease.nim.uikit.api.model.contact.ContactChangedObserver;
import com.netease.nim.uikit.api.model.main.OnlineStateContentProvider;
import com.netease.nim.uikit.api.model.user.UserInfoObserver;

public class NimUIKit {
    private static String account;
    private static OnlineStateContentProvider onlineStateContentProvider;
    private static final UIKitObservable<UserInfoObserver> userInfoObservable = new UIKitObservable<>();
    private static final UIKitObservable<ContactChangedObserver> contactChangedObservable = new UIKitObservable<>();

    /** 本地 IM 无需加载缓存，什么也不做 */
    public static void init(Context context) {
    }

    /** 当前登录的账号（消息的发送者） */
    public static void setAccount(String account) {
        NimUIKit.account = account;
    }

    public static String getAccount() {
        return account;
    }

    public static void setOnlineStateContentProvider(OnlineStateContentProvider provider) {
        onlineStateContentProvider = provider;
    }

    /** 设置了在线状态内容提供者时为 true */
    public static boolean enableOnlineState() {
        return onlineStateContentProvider != null;
    }

    public static UIKitObservable<UserInfoObserver> getUserInfoObservable() {
        return userInfoObservable;
    }

    public static UIKitObservable<ContactChangedObserver> getContactChangedObservable() {
        return contactChangedObservable;
    }
}
