/*
 * Logs info-level messages under the given tag, skipping null messages.
 */
package net.calvato.htbus.util;

import android.util.Log;

public class LogUtil {
    private final static boolean isDebug = true;

    public static void logInfo(String title, String msg) {
        if (msg != null) {
            Log.i(title, msg);
        }
    }
}
