// Stand-in for the Umeng analytics agent (com.umeng.analytics.MobclickAgent). Nothing is collected: all no-ops.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    /** 页面统计开始（Activity） */
    public static void onResume(Context context) {
    }

    /** 页面统计结束（Activity） */
    public static void onPause(Context context) {
    }

    /** 页面统计开始（Fragment） */
    public static void onPageStart(String page) {
    }

    /** 页面统计结束（Fragment） */
    public static void onPageEnd(String page) {
    }
}
