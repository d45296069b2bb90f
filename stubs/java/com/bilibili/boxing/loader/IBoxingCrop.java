// Stand-in for Boxing's com.bilibili.boxing.loader.IBoxingCrop: crops the picked image; the app
// registers its implementation with BoxingCrop.getInstance().init(...).
package com.bilibili.boxing.loader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.bilibili.boxing.model.config.BoxingCropOption;

public interface IBoxingCrop {
    /**
     * Starts the crop screen; its result goes to fragment.onActivityResult with requestCode.
     */
    void onStartCrop(Context context, Fragment fragment, @NonNull BoxingCropOption cropConfig, @NonNull String path, int requestCode);

    /**
     * The cropped image from the crop screen's result, or null.
     */
    Uri onCropFinish(int resultCode, Intent data);
}
