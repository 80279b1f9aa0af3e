// Stand-in for the WeChat OpenSDK factory (com.tencent.mm.opensdk.openapi.WXAPIFactory) and its IWXAPI.
// WeChat counts as not installed and the user as not paying unless a test says otherwise (setInstalled / setPaid).
// sendReq(PayReq) then plays WeChat Pay: when paid it POSTs <api.base.url>/pay/notify with out_trade_no=<prepayId>,
// and it starts <app package>.wxapi.WXPayEntryActivity, whose handleIntent delivers the BaseResp
// (errCode 0 paid, -2 cancelled, -1 notify failed).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class WXAPIFactory {
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static boolean installed;
    private static boolean paid;

    /** 仅供测试：微信是否已安装（默认 false） */
    public static void setInstalled(boolean installed) {
        WXAPIFactory.installed = installed;
    }

    /** 仅供测试：用户是否完成付款（默认 false = 取消支付） */
    public static void setPaid(boolean paid) {
        WXAPIFactory.paid = paid;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            public boolean registerApp(String appId) {
                return true;
            }

            public boolean sendReq(BaseReq req) {
                // Any request other than a PayReq returns false here, while the OpenSDK passes
                // other request types on to WeChat.
                if (!installed || !(req instanceof PayReq)) {
                    return false;
                }
                final String orderId = ((PayReq) req).prepayId;
                new Thread(() -> {
                    int errCode = !paid ? -2 : notifyPaid(orderId) ? 0 : -1;
                    final Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                            .putExtra(EXTRA_ERR_CODE, errCode).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    new Handler(Looper.getMainLooper()).post(() -> context.startActivity(intent));
                }).start();
                return true;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp() {
                    public int getType() {
                        return ConstantsAPI.COMMAND_PAY_BY_WX;
                    }
                };
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
                handler.onResp(resp);
                return true;
            }
        };
    }

    /** 像微信支付通知商户后台一样，告诉 API 该订单已付款 */
    private static boolean notifyPaid(String orderId) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("api.base.url") + "/pay/notify").openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.getOutputStream().write(("out_trade_no=" + URLEncoder.encode(orderId, "UTF-8")).getBytes("UTF-8"));
            return conn.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }
}
