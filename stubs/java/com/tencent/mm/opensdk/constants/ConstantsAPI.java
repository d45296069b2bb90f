// Stand-in for the WeChat open SDK's ConstantsAPI (not served here).
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {
    /** 支付请求/回应的类型 */
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
