/*
 * Wraps the map returned by Alipay's payV2 and keeps only its resultStatus entry, which callers
 * compare against the codes listed on the getter.
 */
package net.calvato.htbus.alipay;

import java.util.Map;

/**
 * 支付宝支付结果，由PayTask.payV2返回的Map构造
 */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves resultStatus null, so getResultStatus returns null and not any of the
        // listed codes.
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    /**
     * 9000成功，6001取消，其他失败
     */
    public String getResultStatus() {
        return resultStatus;
    }
}
