/*
 * Receives the result of ImageLoader.loadBitmap: a decoded bitmap, or failure.
 */
package com.es.admax;

import android.graphics.Bitmap;

public interface BitmapCallBack {

    void onBitmapLoaded(final Bitmap bitmap);

    void onBitmapLoadedFail();
}
