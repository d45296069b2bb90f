/*
 * Connects ads shown in a WebView page to native ad requests and click handling. reqAd and
 * handleClick run AdApi work and report back by posting JavaScript snippets to a UI Handler as
 * EXEC_JS messages. Each snippet looks up a callback on window["_" + adId] and calls it only if it
 * is defined, so a page registers its callbacks under that key. reqAd marks the first ad item as
 * exposed and passes its fields plus the whole response to on_loaded.
 */
package com.es.admax;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

import com.es.admax.b.AdApi;
import com.es.admax.e.Bid;
import com.es.admax.e.BidResponse;
import com.es.admax.util.CommonUtils;
import com.es.admax.util.ContextUtils;
import com.es.admax.util.JsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JavaScriptAd {

    private static final String TAG = "JavaScriptAd";

    /**
     * Example: adId "7" and name "on_loaded" give window["_7"].on_loaded; quote escapes adId so it
     * stays inside the string literal.
     */
    private static String callbackRef(String adId, String name) {
        return "window[" + JSONObject.quote("_" + adId) + "]." + name;
    }

    /**
     * If the JSON fails to parse or Bid.handleClick throws, the page gets handle_click_fail(1001).
     */
    public static void handleClick(final String adId, String adJson, final Handler ui) {
        AdApi.ResponseCallback callback = new AdApi.ResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Message EXEC_JS carries a script string for the UI handler to run in the
                // WebView; each script calls the page callback only if it is defined.
                ui.obtainMessage(JavaScriptAdSupport.EXEC_JS, String.format("var cb=%s; if(cb) cb();", callbackRef(adId, "handle_click_success"))).sendToTarget();
            }

            @Override
            public void onFailure(int code) {
                // The failure code is written into the script as a number literal.
                ui.obtainMessage(JavaScriptAdSupport.EXEC_JS, String.format("var cb=%s; if(cb) cb(%d)", callbackRef(adId, "handle_click_fail"), code)).sendToTarget();
            }
        };
        try {
            JSONObject jobj = new JSONObject(adJson);
            Bid.handleClick(jobj, callback);

        } catch (Exception e) {
            callback.onFailure(1001);
        }
    }

    /**
     * Only the first ad item is used; it is given the WebView for its exposure handling before
     * on_loaded is sent.
     */
    public static void reqAd(final String adId, final WebView web, Context context, final Handler ui, final String pid, final String secret) {
        AdApi.requestAd(context, pid, new AdApi.ResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                BidResponse br = (BidResponse) obj;
                List<AdItem> list = br.getAdItems();
                AdItem ad = null;
                if (list != null && list.size() > 0) {
                    ad = list.get(0);
                }
                if (ad != null) {
                    // This reads the same list again, so it marks the same item that ad refers to.
                    List<AdItem> lstad = br.getAdItems();
                    if (lstad != null && lstad.size() > 0) {
                        lstad.get(0).onExposured(web);
                    }
                    JSONObject adjs = new JSONObject();
                    try {
                        adjs.put("id", adId);
                        adjs.put("pid", pid);
                        // Touch coordinates are always sent as -1.
                        adjs.put("downX", -1);
                        adjs.put("downY", -1);
                        adjs.put("upX", -1);
                        adjs.put("upY", -1);
                        // A missing or empty cmurl still yields an empty JSON array.
                        JSONArray array = new JSONArray();
                        String[] cmurl = ad.getCmurl();
                        if (cmurl != null && cmurl.length > 0) {
                            for (int i = 0; i < cmurl.length; i++) {
                                array.put(cmurl[i]);
                            }
                        }
                        adjs.put("cmurl", array);
                        adjs.put("aurl", ContextUtils.formatArray(ad.getAurl()));
                        adjs.put("curl", ad.getcUrl());
                        adjs.put("h", ad.getH());
                        adjs.put("w", ad.getW());
                        adjs.put("stype", ad.getStype());
                        adjs.put("text", ad.getText());
                        adjs.put("title", ad.getTitle());
                        // The whole response is also serialized under "br".
                        adjs.put("br", JsonUtil.toJson(br));
                    } catch (Exception e) {
                        CommonUtils.logException(e, 100);
                    }
                    // The object's JSON text is placed into the script as a literal argument.
                    ui.obtainMessage(JavaScriptAdSupport.EXEC_JS, String.format("var cb=%s; if(cb) cb(%s);", callbackRef(adId, "on_loaded"), adjs.toString())).sendToTarget();
                } else {
                    // A response with no ad items calls on_no_ad with no arguments.
                    ui.obtainMessage(JavaScriptAdSupport.EXEC_JS, String.format("var cb=%s; if(cb)cb()", callbackRef(adId, "on_no_ad"))).sendToTarget();
                }
            }

            @Override
            public void onFailure(int code) {
                // A failed request calls on_error with the failure code.
                ui.obtainMessage(JavaScriptAdSupport.EXEC_JS, String.format("var cb=%s; if(cb)cb(%d)", callbackRef(adId, "on_error"), code)).sendToTarget();
            }
        }, 0, secret);
    }
}
