// Stand-in for the UnionPay payment plugin's PayActivity (not served here): pays nothing, finishes
// at once with the answer UPPayAssistEx.startPay put in its intent. Declared not exported.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PayActivity extends Activity {
    public static final String EXTRA_TN = "paydata";
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_RESULT = "standin_pay_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String payResult = getIntent().getStringExtra(EXTRA_RESULT);
        if (payResult == null) {
            payResult = "cancel";
        }
        Log.i("UPPay", "startPay answered " + payResult);
        Intent data = new Intent();
        data.putExtra("pay_result", payResult);
        setResult(RESULT_OK, data);
        finish();
    }
}
