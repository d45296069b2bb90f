// Stand-in for Boxing's com.bilibili.boxing.loader.IBoxingMediaLoader: draws local images into the
// picker's views; the app registers its implementation with BoxingMediaLoader.getInstance().init(...).
package com.bilibili.boxing.loader;

import android.support.annotation.NonNull;
import android.widget.ImageView;

public interface IBoxingMediaLoader {
    void displayThumbnail(@NonNull ImageView img, @NonNull String absPath, int width, int height);

    void displayRaw(@NonNull ImageView img, @NonNull String absPath, int width, int height, IBoxingCallback callback);
}
