/*
 * Helpers for the dream module. Most methods pass straight on to CommonUtils, so formats and
 * labels match the rest of the app. Its own additions are the member badge by piggy-bank level,
 * the countdown text, the rotating dream words and tips, the name fallback and the clipboard copy.
 */
package com.calnobex.admin.sheyipaiapp.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;

/**
 * 梦想模块用的 CommonUtils：同名的活交给 CommonUtils，这里只写梦想模块自己的。
 */
public class DisplayUtils {

    private static final String[] DREAM_WORDS = {"愿望总会实现", "梦想不止一点点", "好运马上就来", "心想事成"};
    private static final String[] TIPS = {"今天已经签过到啦~", "明天再来戳我吧~", "我要睡觉啦~",
            "别戳啦，好痒~", "明天见哦~", "存钱罐已经满满的啦~", "休息一下，明天继续~"};

    public static void loadImage(String url, ImageView iv) {
        CommonUtils.loadImage(url, iv);
    }

    /** 按存钱罐等级显示会员标：1 铜，2 银，3 金 */
    public static void loadVipImage(Context c, int pigType, ImageView iv) {
        // Any pigType other than 2 or 3, including 0, shows the copper badge, and the view is
        // always made visible.
        iv.setImageResource(pigType == 3 ? R.mipmap.golden : pigType == 2 ? R.mipmap.silver : R.mipmap.copper);
        iv.setVisibility(View.VISIBLE);
    }

    public static String getErrorMessage() {
        return CommonUtils.getErrorMessage();
    }

    public static String formatTime(Long millis) {
        return CommonUtils.formatTime(millis);
    }

    public static String formatDate(Long millis) {
        return CommonUtils.formatDate(millis);
    }

    /** 精确到天，签到记录也用它做键 */
    public static String formatDateTime(long millis) {
        // Uses CommonUtils.formatDate's "yyyy-MM-dd" pattern, so all times on the same local day
        // give the same key.
        return CommonUtils.formatDate(millis);
    }

    /** 距开奖时间还剩多久 */
    public static String formatRestTime(long winTime) {
        // A past draw time clamps to zero. 90061 seconds left gives "1天1时1分1秒".
        long s = Math.max(0, winTime - System.currentTimeMillis()) / 1000;
        return (s / 86400) + "天" + (s / 3600 % 24) + "时" + (s / 60 % 60) + "分" + (s % 60) + "秒";
    }

    public static String formatPrice(double p) {
        return CommonUtils.formatPrice(p);
    }

    /** 有昵称显示昵称，否则显示用户号 */
    public static String formatUserName(String nickName, int userId) {
        // An empty or null nickname shows the numeric user id instead.
        return TextUtils.isEmpty(nickName) ? "" + userId : nickName;
    }

    public static String getStateText(int state) {
        return CommonUtils.getStateName(state);
    }

    public static String getAppraisalTypeText(int type) {
        return CommonUtils.getAppraisalTypeName(type);
    }

    public static String getDreamWord(int index) {
        // The index wraps, so 5 gives the second word. A negative index throws, because % keeps
        // the sign.
        return DREAM_WORDS[index % DREAM_WORDS.length];
    }

    public static String getTip(int index) {
        // The index wraps around the seven tips; it must not be negative.
        return TIPS[index % TIPS.length];
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static int dp2px(Context c, float dp) {
        return CommonUtils.dp2px(c, dp);
    }

    public static boolean isNetworkConnected() {
        return CommonUtils.isNetworkAvailable();
    }

    public static boolean isWeChatInstalled() {
        return CommonUtils.isWeChatInstalled(CalnoBexApplication.context);
    }

    public static boolean isInTimeRange(int startH, int startM, int endH, int endM) {
        return CommonUtils.isCurrentTimeInRange(startH, startM, endH, endM);
    }

    public static void clearLoginState(Context c) {
        CommonUtils.handleLogout(c);
    }

    /**
     * The clip has no label and replaces whatever was on the clipboard.
     */
    public static void copyToClipboard(String text, Context c) {
        ((ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
