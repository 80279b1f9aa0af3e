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

    /** 混淆名：onPause(Context) */
    public static void a(Context context) {
    }

    /** 混淆名：onResume(Context) */
    public static void b(Context context) {
    }

    /** 混淆名：onPageStart(String) */
    public static void a(String page) {
    }

    /** 混淆名：onPageEnd(String) */
    public static void b(String page) {
    }
}
