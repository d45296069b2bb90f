/*
 * Load outcome for a notification ad: a single AdItem, no ad, or a failure code.
 */
package com.es.admax.listener;

import com.es.admax.AdItem;

public interface NotificationAdListener {

    void onADLoaded(AdItem item);


    void onNoAD(int errorCode);


    void onADLoadFail(int errorCode);


}
