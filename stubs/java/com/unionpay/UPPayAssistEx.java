// Stand-in for the UnionPay payment plugin's UPPayAssistEx (not served here): no payment is made;
// answers "cancel" through the calling activity's onActivityResult.
//
// TEST-ONLY: UPPayAssistEx.setNextResult(payResult) sets "pay_result" of the next startPay answer
// (once): "success", "fail" or "cancel"; without it the answer is "cancel". Nothing else may call it.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

/**
 * startPay opens com.unionpay.uppay.PayActivity for result (request code 10); it finishes at once
 * with data extra "pay_result".
 */
public class UPPayAssistEx {
    private static final int PLUGIN_VALID = 0;
    private static final int REQUEST_CODE = 10;
    private static String sNextResult;

    /** Test-only: "pay_result" for the next startPay ("success", "fail", "cancel"). */
    public static synchronized void setNextResult(String payResult) {
        sNextResult = payResult;
    }

    private static synchronized String takeNextResult() {
        String payResult = sNextResult != null ? sNextResult : "cancel";
        sNextResult = null;
        return payResult;
    }

    public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra(PayActivity.EXTRA_TN, orderInfo);
        intent.putExtra(PayActivity.EXTRA_MODE, mode);
        intent.putExtra(PayActivity.EXTRA_RESULT, takeNextResult());
        activity.startActivityForResult(intent, REQUEST_CODE);
        return PLUGIN_VALID;
    }
}
