// Stand-in for Boxing's com.bilibili.boxing.BoxingCrop: holds the app's IBoxingCrop, which the
// picker crops with when the config has a crop option.
package com.bilibili.boxing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.bilibili.boxing.loader.IBoxingCrop;
import com.bilibili.boxing.model.config.BoxingCropOption;

public class BoxingCrop {
    private static final BoxingCrop INSTANCE = new BoxingCrop();

    private IBoxingCrop mCrop;

    public static BoxingCrop getInstance() {
        return INSTANCE;
    }

    public void init(IBoxingCrop crop) {
        mCrop = crop;
    }

    public void onStartCrop(Context context, Fragment fragment, BoxingCropOption cropConfig, String path, int requestCode) {
        if (mCrop == null) {
            throw new IllegalStateException("Call BoxingCrop.getInstance().init(crop) first");
        }
        mCrop.onStartCrop(context, fragment, cropConfig, path, requestCode);
    }

    public Uri onCropFinish(int resultCode, Intent data) {
        return mCrop.onCropFinish(resultCode, data);
    }
}
