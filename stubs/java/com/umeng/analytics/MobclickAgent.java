// Stand-in for Umeng analytics' MobclickAgent (not served here): events are only logged locally.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Nothing is sent anywhere; each event becomes one log line.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "onEvent " + eventId);
    }
}
