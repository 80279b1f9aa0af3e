/*
 * Shared string and number constants: broadcast action names, an intent extra key, a request code
 * and a description text. Callers, such as UpdateManager.logout, send these actions, and receivers
 * can match on the same values.
 */
package com.calnobex.admin.sheyipaiapp.framework;

public interface BroadcastConstants {
    public static final String JPUSH_TAG = "JPush";
    public static final String LOGIN_ACTION = "login";
    /**
     * UpdateManager.logout sends this action after clearing stored preferences.
     */
    public static final String EXIT_ACTION = "exit";// 退出登录广播
    public static final String OTHER_LOGIN_ACTION = "otherlogin";// 用户异地登录
    public static final String SERVICE_ERROR_ACTION = "serviceerror";//服务器异常广播
    public static final String PRIZE_ACTION = "prize";// 该广播用于控制APP对应模块执行相应操作
    /**
     * Intent extra key, unlike the action names around it.
     */
    public static final String TYPE_KEY = "type";// 区分状态,登录状态登出状态完善信息状态
    public static final String ORDER_SUCCESS_ACTION = "ordersuccess";
    public static final String APPRAISER_FRESH_ACTION = "appraiserfresh";//极光推送消息
    //点评推送
    public static final String REVIEW_CAST_ACTION ="ReviewCast";
    //上拍消息推送
    public static final String NEW_GOODS_ACTION = "NewGoods";
    //获取上拍消息推送
    public static final String NEW_GOODS_DATA_ACTION = "NewGoods_Data";
    //实物&司法已点评
    public static final String SHIWU_SIFA_SEND_ACTION = "ShiwuAndSifaSend";
    //评价成功
    public static final String EVALUATE_SUCCESS_ACTION = "EvaluateSuccess";
    //自行鉴定 广播
    public static final String Identify_Finish_ACTION = "Identify_Finish";
    //回收估价 广播
    public static final String RECYCLE_PRICE_ACTION = "Recycle_Price";
    //requestcode
    public static final int REQUEST_CODE = 1003;
    //描述
    public static final String DESCRIPTION_TEXT = "示例应用鉴定APP，一分钟辨别真伪。专家一对一在线鉴定，快速又准确。";
}
