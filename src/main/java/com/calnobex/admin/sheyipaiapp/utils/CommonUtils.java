/*
 * Static helpers used across the app. It loads images with Glide, formats dates and prices, masks
 * names, and maps state and category codes to labels. It also gives screen and dp sizes, network
 * and service-hour checks, a global click debounce, logout, and request signing. Signing sorts the
 * parameters, joins them as k=v pairs, appends the app key, and hashes the result with
 * EncryptUtils.
 */
package com.calnobex.admin.sheyipaiapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.ui.own.SettingActivity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * 通用工具：图片、格式化、状态文字、尺寸、时间段、登录状态、请求签名。
 * 不带 Context 参数的方法用 CalnoBexApplication.context。
 */
public class CommonUtils {

    /** 请求签名用的应用密钥，拼在参数串末尾 */
    private static final String SIGN_KEY = "sheyipai-app-key";

    // 订单状态：0 鉴定中，1/5 待评价，2 已完成，3 已取消，4 退款中
    private static final String[] ORDER_STATES = {"鉴定中", "待评价", "已完成", "已取消", "退款中", "待评价"};
    // 回收订单状态：0 进行中，1 已完成，5 已关闭
    private static final String[] RECYCLE_STATES = {"进行中", "已完成", "", "", "", "已关闭"};
    // 快递状态（快递100）：0 在途，1 揽收，2 疑难，3 签收，4 退签，5 派件，6 退回
    private static final String[] COURIER_STATES = {"在途中", "已揽收", "疑难件", "已签收", "已退签", "派件中", "退回中"};
    // 在线鉴定品类
    private static final String[] CATEGORIES = {"", "箱包", "腕表", "珠宝", "服饰"};

    /**
     * Shared by every canClick caller, so two guarded clicks anywhere in the app within one second
     * block the second.
     */
    private static long lastClickTime;

    public static void loadImage(String url, ImageView iv) {
        // 与 OkGo 相同：设了 api.base.url 时图片也从它取（路径不变）
        String base = System.getProperty("api.base.url");
        // When the system property is set, the scheme and host of the url are replaced by it and
        // the path is kept. A null url or no property loads the url unchanged.
        Glide.with(iv.getContext()).load(base == null || url == null ? url : url.replaceFirst("^https?://[^/]+", base)).into(iv);
    }

    public static String getErrorMessage() {
        return "网络异常，请稍后再试";
    }

    private static String format(String pattern, long millis) {
        // A new formatter is built on each call, using the default locale and time zone.
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    public static String formatTime(Long millis) {
        return millis == null ? "" : format("yyyy-MM-dd HH:mm", millis);
    }

    public static String formatDate(Long millis) {
        return millis == null ? "" : format("yyyy-MM-dd", millis);
    }

    /** 做文件名用，只有数字 */
    public static String formatTimestamp(long millis) {
        return format("yyyyMMddHHmmssSSS", millis);
    }

    /** 两位小数，结果里一定有小数点 */
    public static String formatPrice(double p) {
        // Rounds half up, so 3.456 gives "3.46". With no locale given, the default locale decides
        // the decimal separator.
        return String.format("%.2f", p);
    }

    public static String formatScore(double s) {
        return String.format("%.1f", s);
    }

    /** 隐去名字中间部分，只留首尾字 */
    public static String formatText(String s) {
        // "张三丰" becomes "张**丰" and "张三" becomes "张**三". Null and one-character strings come back
        // unchanged.
        if (s == null || s.length() < 2) return s;
        return s.charAt(0) + "**" + s.charAt(s.length() - 1);
    }

    public static int[] getScreenSize(Activity a) {
        DisplayMetrics dm = a.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int getScreenWidth(Context c) {
        return c.getResources().getDisplayMetrics().widthPixels;
    }

    public static double divide(int a, int b, int scale) {
        // Rounds half up to scale places: divide(1, 3, 2) gives 0.33. A b of 0 makes
        // BigDecimal.divide throw ArithmeticException.
        return new BigDecimal(a).divide(new BigDecimal(b), scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static int dp2px(Context c, float dp) {
        // The 0.5 rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which becomes 28.
        return (int) (dp * c.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = ((ConnectivityManager) CalnoBexApplication.context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static String label(String[] labels, int i) {
        // An index outside the array gives "" instead of throwing, so unknown codes show no label.
        return i >= 0 && i < labels.length ? labels[i] : "";
    }

    public static String getStateName(int state) {
        // States 1 and 5 both show "待评价".
        return label(ORDER_STATES, state);
    }

    public static String getStateText(int state) {
        return label(COURIER_STATES, state);
    }

    public static String getRecycleStateText(int state) {
        return label(RECYCLE_STATES, state);
    }

    public static String getAppraisalTypeName(int type) {
        // Only codes 1001, 201 and 301 have names; any other code gives "".
        return type == 1001 ? "在线鉴定" : type == 201 ? "实物鉴定" : type == 301 ? "司法鉴定" : "";
    }

    public static String getCategoryName(int category) {
        return label(CATEGORIES, category);
    }

    public static boolean isWeChatInstalled(Context c) {
        try {
            // The package lookup throws NameNotFoundException when the package is absent, and that
            // is turned into false.
            c.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 现在是否在 [开始, 结束) 的服务时间内 */
    public static boolean isCurrentTimeInRange(int startH, int startM, int endH, int endM) {
        Calendar now = Calendar.getInstance();
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // Times are compared as minutes since midnight. 9:00 to 21:00 is true for 540 ≤ m < 1260.
        // A range whose end is before its start, such as 22:00 to 6:00, never matches.
        return minutes >= startH * 60 + startM && minutes < endH * 60 + endM;
    }

    /** 登录后存的 token 还在 */
    public static boolean isLoginValid() {
        // Login counts as valid while any non-empty token is stored; the token is not checked with
        // the server.
        return !TextUtils.isEmpty(PrefsUtils.getString(CalnoBexApplication.context, "token", ""));
    }

    /** 只允许数字、中英文字母 */
    public static boolean isValidNickname(String s) {
        // Besides ASCII digits and letters, the pattern allows the CJK range from 一 to 龥. An empty
        // string does not match.
        return s != null && s.matches("[0-9a-zA-Z\u4e00-\u9fa5]+");
    }

    /** 防连点：距上次点击超过 1 秒才算 */
    public static boolean canClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 1000) return false;
        lastClickTime = now;
        return true;
    }

    /** 清掉本地登录数据并登出 IM */
    public static void handleLogout(Context c) {
        // Local data is cleared first, so the stored token is gone even if the IM logout does
        // nothing.
        PrefsUtils.clear(c);
        SettingActivity.logoutIm();
    }

    /** 参数按键名排序，拼成 k=v&...&key=密钥 */
    private static String signText(Map<String, String> params, boolean skipEmpty) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy sorts by key whatever the caller's map type. {b=2, a=1} gives
        // "a=1&b=2&key=" followed by the key. With skipEmpty false, a null value is appended as
        // "null".
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (skipEmpty && TextUtils.isEmpty(e.getValue())) continue;
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        return sb.append("key=").append(SIGN_KEY).toString();
    }

    public static String getSign(Map<String, String> params) {
        // Empty values stay in the string, and the hash is lowercase hex.
        return EncryptUtils.encrypt(signText(params, false));
    }

    /** 第二种签名：跳过空值，大写 */
    public static String getSignV2(Map<String, String> params) {
        // Empty and null values are left out before hashing, and the hex is made uppercase, so
        // both sides must agree on the variant.
        return EncryptUtils.encrypt(signText(params, true)).toUpperCase();
    }
}
