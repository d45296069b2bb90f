// Stand-in for Umeng share's UMImage (not served here): an image from the app's resources.
package com.umeng.socialize.media;

import android.content.Context;

/**
 * Only names the picture; the stand-in share never sends it.
 */
public class UMImage {
    private final int mResId;

    public UMImage(Context context, int resId) {
        mResId = resId;
    }
}
