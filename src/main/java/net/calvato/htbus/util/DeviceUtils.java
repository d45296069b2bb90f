/*
 * Reads the app's own version name from the package manager.
 */
package net.calvato.htbus.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceUtils {
    /**
     * 当前版本名，取不到时返回空串
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
