// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask. The user cancels (resultStatus "6001") unless a test
// has called setPaid(true); then it POSTs <api.base.url>/pay/notify with the out_trade_no of orderInfo, as Alipay
// tells a back end, and answers "9000" ("6002" when that call fails). Called off the main thread by the app.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {
    private static boolean paid;

    /** 仅供测试：用户是否完成付款（默认 false = 取消） */
    public static void setPaid(boolean paid) {
        PayTask.paid = paid;
    }

    public PayTask(Activity activity) {
    }

    /** 支付；返回 resultStatus / result / memo */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // The Activity and showLoading are ignored and no payment page appears; the Alipay SDK
        // shows its checkout and fills result with the signed response.
        String status = "6001";
        if (paid) {
            Matcher m = Pattern.compile("out_trade_no=\"?([^&\"]+)").matcher(orderInfo);
            status = m.find() && notifyPaid(m.group(1)) ? "9000" : "6002";
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "");
        return result;
    }

    private static boolean notifyPaid(String orderId) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("api.base.url") + "/pay/notify").openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.getOutputStream().write(("out_trade_no=" + URLEncoder.encode(URLDecoder.decode(orderId, "UTF-8"), "UTF-8")).getBytes("UTF-8"));
            return conn.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }
}
