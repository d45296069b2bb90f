/*
 * Load outcome callbacks for native ads: a list of AdItem, no ad, or a failure code.
 */
package com.es.admax.listener;

import com.es.admax.AdItem;

import java.util.List;

public interface NativeAdListener {


    void onADLoaded(List<AdItem> adItems);


    void onNoAD(int errorCode);


    void onADLoadFail(int errorCode);




}
