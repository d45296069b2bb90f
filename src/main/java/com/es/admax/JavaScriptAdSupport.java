/*
 * Connects a WebView page to the ad SDK. The constructor registers this object as a JavaScript
 * interface under the given name, or "u_$" by default. The page then calls the annotated methods
 * to log, request ads, report clicks, open ad URLs and set the secret. Script going back to the
 * page is queued as EXEC_JS messages on the handler. The handler wraps each script in try/catch so
 * that page errors come back through the log method. One second after construction, the page's
 * ADMax.onInitiated() is called if the page defines it.
 */
package com.es.admax;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.es.admax.util.ContextUtils;
import com.es.admax.util.LogUtil;

import org.json.JSONObject;

public class JavaScriptAdSupport extends BaseAD {
    private final String TAG = getClass().getSimpleName();
    private Context context;
    protected WebView webView;
    protected Handler handler;
    private PendingIntent mPendingIntent;

    /**
     * Static, so it is shared by every instance; when true, url() adds extra_ad_load_bc to the
     * activity intent it starts.
     */
    public static boolean broadCastAdLoad;
    /**
     * The only message code the handler acts on; msg.obj must be the script text.
     */
    public static final int EXEC_JS = 100;

    String jsInterfaceName;

    public JavaScriptAdSupport(WebView webView, String jsInterfaceName) {
        this(webView, null, jsInterfaceName);
    }

    public JavaScriptAdSupport(WebView webView) {
        this(webView, null, null);
    }


    public JavaScriptAdSupport(WebView webView, PendingIntent pendingIntent) {
        this(webView, pendingIntent, null);
    }

    public JavaScriptAdSupport(WebView webView, PendingIntent pendingIntent, String jsInterfaceName) {
        if (jsInterfaceName != null) {
            this.jsInterfaceName = jsInterfaceName;
        } else {
            // The default name is used by the page and also inside the catch block of every
            // wrapped script.
            this.jsInterfaceName = "u_$";
        }

        this.context = webView.getContext();
        this.webView = webView;
        // From here on the page can call this object's @JavascriptInterface methods under
        // jsInterfaceName.
        this.webView.addJavascriptInterface(this, this.jsInterfaceName);
        this.mPendingIntent = pendingIntent;

        // A Handler built with no Looper argument binds to the constructing thread's looper, so
        // the constructor must run on a thread that has one, normally the WebView's UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == EXEC_JS) {
                    final String js = (String) msg.obj;
                    // Null or empty scripts are dropped without any effect.
                    if (!TextUtils.isEmpty(js)) {
                        // API levels above KITKAT use evaluateJavascript; KITKAT itself and older
                        // fall back to a javascript: URL. Example: js "f()" with name "u_$"
                        // becomes try{f()}catch(e_){u_$.log("execjs:"+e_.toString());}.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript(String.format("try{%s}catch(e_){%s.log(\"execjs:\"+e_.toString());}", js, JavaScriptAdSupport.this.jsInterfaceName), new ValueCallback() {
                                @Override
                                public void onReceiveValue(Object value) {
                                    onResult((String) value);
                                }

                                public void onResult(String value) {
                                }
                            });
                        } else {
                            webView.loadUrl(String.format("javascript: try{%s}catch(e_){%s.log(\"execjs:\"+e_.toString());}", js, JavaScriptAdSupport.this.jsInterfaceName));
                        }
                    }
                }
            }
        };

        // Queued with a delay so the page has time to load before ADMax.onInitiated is looked up.
        initAdMax(1000);
    }


    private void initAdMax(long delay) {
        //delay some time then execute js
        handler.sendMessageDelayed(handler.obtainMessage(EXEC_JS, "if(typeof ADMax != 'undefined' && typeof ADMax.onInitiated!='undefined' ){ADMax.onInitiated();}"), delay);
    }

    public void setClickPendingIntent(PendingIntent pendingIntent) {
        this.mPendingIntent = pendingIntent;
    }

    @JavascriptInterface
    public void log(String msg) {
        LogUtil.log("_js", msg);
    }

    @JavascriptInterface
    public void loadAd(String adPosID, String pid) {

        // The page gets the same permission answer from ready(); without permission, no request is
        // made.
        if (hasPermission(context)) {
            LogUtil.debug(String.format(">>> js api loadAd called: id: %s, pid:%s", adPosID, pid));
            // Passes the handler and the secret set by setSecret, so the secret must be set before
            // loadAd if it is needed.
            JavaScriptAd.reqAd(adPosID, webView, context, handler, pid, secret);
        } else {
            // Reports error code 2005 to the page. Example: adPosID "7" gives var
            // cb=window["_7"].on_error; if(cb)cb(2005). If window["_7"] is undefined, the error is
            // caught by the wrapper and logged as execjs:.
            handler.obtainMessage(EXEC_JS, String.format("var cb=window[%s].on_error; if(cb)cb(%d)", JSONObject.quote("_" + adPosID), Integer.valueOf(2005))).sendToTarget();
        }
    }

    @JavascriptInterface
    public String uuid() {
        return ContextUtils.createUuid();
    }


    @JavascriptInterface
    public void handleClick(String adId, String adJson) {
        LogUtil.debug(">>> js api reportDownloadStatus called...");
        JavaScriptAd.handleClick(adId, adJson, handler);
    }

    @JavascriptInterface
    public void url(String s_url) {
        // In runMod 2 or 3, the URL is broadcast instead of opening AppActivity.
        if (BuildConfig.runMod == 2 || BuildConfig.runMod == 3) {
            LogUtil.debug("sendBroadcast url:" + s_url);
            Intent intent = new Intent("action.ad.js");
            intent.putExtra("extra_ad_url", s_url);
            // Limits delivery of the broadcast to receivers in this app's own package.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } else {
            Intent intentActivity = new Intent(context, AppActivity.class);
            // Required because the WebView's context may not be an Activity, and starting an
            // activity from a non-Activity context needs a new task.
            intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentActivity.setAction("action.ad.js");
            intentActivity.putExtra("extra_ad_url", s_url);

            if (broadCastAdLoad) {
                intentActivity.putExtra("extra_ad_load_bc", true);
            }

            // The PendingIntent set by the constructor or by setClickPendingIntent travels with
            // the intent to AppActivity.
            if (mPendingIntent != null) {
                intentActivity.putExtra("notification_pending_intent", mPendingIntent);
            }
            context.startActivity(intentActivity);
        }
    }

    @JavascriptInterface
    public boolean ready() {
        return hasPermission(context);
    }

    @JavascriptInterface
    @Override
    public void setSecret(String sec) {
        // Stored on the base class and sent with later loadAd requests.
        this.secret = sec;
    }
}
