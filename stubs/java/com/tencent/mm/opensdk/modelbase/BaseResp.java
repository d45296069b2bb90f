// Stand-in for the WeChat open SDK's BaseResp (not served here).
package com.tencent.mm.opensdk.modelbase;

/**
 * WeChat's answer: errCode 0 success, -1 error, -2 cancelled by the user.
 */
public abstract class BaseResp {
    public int errCode;
    public String errStr;

    public abstract int getType();
}
