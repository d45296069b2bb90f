// Stand-in for Boxing's com.bilibili.boxing.Boxing: starts the picker screen with a config and reads
// the picked images from its result.
package com.bilibili.boxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;

import java.util.ArrayList;

public class Boxing {
    public static final String EXTRA_CONFIG = "com.bilibili.boxing.Boxing.config";
    public static final String EXTRA_RESULT = "com.bilibili.boxing.Boxing.result";

    private final BoxingConfig mConfig;
    private Intent mIntent;

    private Boxing(BoxingConfig config) {
        mConfig = config;
    }

    public static Boxing of(BoxingConfig config) {
        return new Boxing(config);
    }

    /**
     * @param cls the picker activity, e.g. BoxingActivity
     */
    public Boxing withIntent(Context context, Class<?> cls) {
        mIntent = new Intent(context, cls);
        mIntent.putExtra(EXTRA_CONFIG, mConfig);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(mIntent, requestCode);
    }

    /**
     * The picked images from the picker's result data, or null when there is none.
     */
    public static ArrayList<BaseMedia> getResult(Intent data) {
        if (data == null) {
            return null;
        }
        return data.getParcelableArrayListExtra(EXTRA_RESULT);
    }
}
