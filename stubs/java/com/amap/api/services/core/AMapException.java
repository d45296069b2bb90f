// Stand-in for AMap's com.amap.api.services.core.AMapException: holds the result codes the stand-in
// searches report to their listeners.
package com.amap.api.services.core;

public class AMapException extends Exception {
    /** A search that ran, whether or not it found anything. */
    public static final int CODE_AMAP_SUCCESS = 1000;
    /** 未知主机: no network reaches AMap's servers. */
    public static final int CODE_AMAP_CLIENT_UNKNOWHOST_EXCEPTION = 1804;
}
