// Stand-in for Umeng share's ShareAction (not served here): no share board, no platform SDKs.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * open() shares nothing: the callback hears onCancel for the first offered platform (null when
 * none is offered) on the main thread, as if the user had closed the share board.
 */
public class ShareAction {
    private static final String TAG = "ShareAction";

    private String mText;
    private UMWeb mWeb;
    private SHARE_MEDIA[] mDisplayList = new SHARE_MEDIA[0];
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        mWeb = web;
        return this;
    }

    public ShareAction withFollow(String follow) {
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        mDisplayList = list;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void open() {
        Log.i(TAG, "share not available: " + mText + " " + mWeb);
        final SHARE_MEDIA platform = mDisplayList.length > 0 ? mDisplayList[0] : null;
        final UMShareListener listener = mListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancel(platform);
                }
            });
        }
    }
}
