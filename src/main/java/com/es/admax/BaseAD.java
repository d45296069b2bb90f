/*
 * Base class for ads, holding a secret and a static check that the host app has been granted every
 * permission in SdkContext.permissions_required.
 */
package com.es.admax;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 广告基类
 */
public class BaseAD {
    public final String TAG = getClass().getSimpleName();

    protected String secret;

    /**
     * 判断权限
     *
     * @param context 上下文
     * @return 是否有权限
     */
    public static boolean hasPermission(Context context) {
        // A null context fails the check.
        if (null == context) return false;
        PackageManager pm = context.getPackageManager();
        boolean permission = true;
        for (String p : SdkContext.permissions_required) {
            // Stops at the first denied permission. An empty list leaves permission true.
            if (!permission) {
                break;
            }
            permission = (pm.checkPermission(p, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
        }
        return permission;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
