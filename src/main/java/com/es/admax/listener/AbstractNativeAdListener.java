/*
 * Implements NativeAdListener with empty bodies, so a subclass overrides only the load, no-ad or
 * failure callbacks it uses.
 */
package com.es.admax.listener;

import com.es.admax.AdItem;

import java.util.List;

public abstract class AbstractNativeAdListener implements NativeAdListener {
    @Override
    public void onADLoadFail(int errorCode) {

    }

    @Override
    public void onADLoaded(List<AdItem> adItems) {

    }

    @Override
    public void onNoAD(int errorCode) {

    }
}
