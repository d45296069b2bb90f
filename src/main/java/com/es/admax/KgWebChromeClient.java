/*
 * Passes each non-empty page title the WebView reports on to an optional listener; JavaScript
 * alerts and new-window requests keep the default WebChromeClient handling.
 */
package com.es.admax;

import android.os.Message;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class KgWebChromeClient extends WebChromeClient {
    public static final int MAX_TITLE_LENGTH = 50;
    private KgWebChromeListener listener;

    public KgWebChromeClient(KgWebChromeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // A null listener is allowed; null or empty titles are dropped.
        if (listener != null && !TextUtils.isEmpty(title)) {
            listener.onReceiverTitle(title);
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    /**
     * Receives only titles that are non-empty.
     */
    public interface KgWebChromeListener {
        public void onReceiverTitle(String title);
    }
}
