// Stand-in for the WeChat open SDK's BaseReq (not served here).
package com.tencent.mm.opensdk.modelbase;

/**
 * A request to WeChat; getType() tells which command it is.
 */
public abstract class BaseReq {

    public abstract int getType();
}
