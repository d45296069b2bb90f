// Stand-in for Boxing's com.bilibili.boxing.BoxingMediaLoader: holds the app's IBoxingMediaLoader,
// which the picker draws its thumbnails with.
package com.bilibili.boxing;

import android.widget.ImageView;

import com.bilibili.boxing.loader.IBoxingMediaLoader;

public class BoxingMediaLoader {
    private static final BoxingMediaLoader INSTANCE = new BoxingMediaLoader();

    private IBoxingMediaLoader mLoader;

    public static BoxingMediaLoader getInstance() {
        return INSTANCE;
    }

    public void init(IBoxingMediaLoader loader) {
        mLoader = loader;
    }

    /**
     * Only thumbnails are passed on in this stub, whereas Boxing's class also offers displayRaw
     * for full-size images.
     */
    public void displayThumbnail(ImageView img, String path, int width, int height) {
        if (mLoader == null) {
            throw new IllegalStateException("Call BoxingMediaLoader.getInstance().init(loader) first");
        }
        mLoader.displayThumbnail(img, path, width, height);
    }
}
