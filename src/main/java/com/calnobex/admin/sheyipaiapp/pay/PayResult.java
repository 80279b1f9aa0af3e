/*
 * Wraps the map returned by an Alipay payV2 call and copies its resultStatus and result entries
 * into fields that the two getters read.
 */
package com.calnobex.admin.sheyipaiapp.pay;

import java.util.Map;

/**
 * 支付宝 payV2 返回结果：resultStatus（9000 成功，8000 处理中，6001 取消，6002 网络错误）、result（memo 无人读取）。
 * 构造时即解析，parse() 可重复调用。
 */
public class PayResult {
    private final Map<String, String> rawResult;
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
        parse();
    }

    public void parse() {
        // With a null map both fields stay null.
        if (rawResult == null) return;
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultInfo() {
        return result;
    }
}
