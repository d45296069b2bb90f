// Stand-in for Boxing's com.bilibili.boxing.utils.BoxingFileHelper: the folder cropped and camera
// images are written to.
package com.bilibili.boxing.utils;

import android.content.Context;

import java.io.File;

public class BoxingFileHelper {
    /**
     * "boxing" under the app's external cache folder (so a camera app can write there), or under
     * the internal cache folder when there is no external one; null when it cannot be made.
     */
    public static String getCacheDir(Context context) {
        Context app = context.getApplicationContext();
        File root = app.getExternalCacheDir();
        if (root == null) {
            root = app.getCacheDir();
        }
        if (root == null) {
            return null;
        }
        File dir = new File(root, "boxing");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }
}
