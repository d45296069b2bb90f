// Stand-in for Umeng share's UMShareAPI (not served here): no platform activities, nothing to forward.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * The stand-in share never opens another app, so there is no result to hand back.
 */
public class UMShareAPI {
    private static UMShareAPI sInstance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
