// Stand-in for the WeChat open SDK's WXAPIFactory (not served here): no WeChat app is involved;
// every payment answers "cancelled" (errCode -2) through the app's <package>.wxapi.WXPayEntryActivity.
//
// TEST-ONLY: WXAPIFactory.setNextErrCode(errCode) sets the errCode of the next payment answer
// (once); without it the answer is -2. Nothing else may call it.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    private static final int ERR_USER_CANCEL = -2;
    private static Integer sNextErrCode;

    private WXAPIFactory() {
    }

    /**
     * appId and checkSignature are ignored here; the WeChat SDK uses them.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiStandIn(context);
    }

    /** Test-only: errCode for the next payment answer (0 paid, -1 error, -2 cancelled). */
    public static synchronized void setNextErrCode(int errCode) {
        sNextErrCode = errCode;
    }

    static synchronized int takeNextErrCode() {
        int errCode = sNextErrCode != null ? sNextErrCode : ERR_USER_CANCEL;
        sNextErrCode = null;
        return errCode;
    }
}
