// Stand-in for the Alipay SDK's PayTask (not served here): no payment is made; answers "cancelled".
//
// TEST-ONLY: PayTask.setNextResult(resultStatus) sets the resultStatus of the next payV2 call
// (once); without it every payment answers 6001 (用户中途取消). Nothing else may call it.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * payV2 answers like Alipay: a map with resultStatus, result and memo. The order is never paid.
 */
public class PayTask {
    private static final String TAG = "PayTask";
    private static final String CANCELLED = "6001";
    private static String sNextResult;

    public PayTask(Activity activity) {
    }

    /** Test-only: resultStatus for the next payV2 call ("9000" paid, "4000" failed, "6001" cancelled...). */
    public static synchronized void setNextResult(String resultStatus) {
        sNextResult = resultStatus;
    }

    private static synchronized String takeNextResult() {
        String resultStatus = sNextResult != null ? sNextResult : CANCELLED;
        sNextResult = null;
        return resultStatus;
    }

    /**
     * Ignores orderInfo and showLoading and answers at once, while Alipay's payV2 blocks until its
     * own screen finishes the payment.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String resultStatus = takeNextResult();
        Log.i(TAG, "payV2 answered " + resultStatus);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", memo(resultStatus));
        return result;
    }

    private static String memo(String resultStatus) {
        switch (resultStatus) {
            case "9000":
                return "订单支付成功";
            case "8000":
                return "正在处理中";
            case "4000":
                return "订单支付失败";
            case "5000":
                return "重复请求";
            case "6001":
                return "用户中途取消";
            case "6002":
                return "网络连接出错";
            default:
                return "支付结果未知";
        }
    }
}
