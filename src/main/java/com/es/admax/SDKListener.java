/*
 * Receives SDK initialization results, with optional extra values, and report events as JSON.
 */
package com.es.admax;

import org.json.JSONObject;

public interface SDKListener {
    void onInitEvent(int resultCode, Object... obj);
    void onReport(JSONObject jsonObject);
}
