/*
 * Pairs an optional third-party express view with the AdItem it came from, and forwards click and
 * exposure reports to that item; with no item set, both reports do nothing.
 */
package com.es.admax;

import android.view.View;

import com.qq.e.ads.nativ.NativeExpressADView;

public class NativeExpressADItem {
    private NativeExpressADView adView;
    private AdItem adItem;

    public void handleClick(View view) {
        if (adItem != null) {
            // Passes no PendingIntent and false, unlike NativeAD.handleClick, which passes its
            // stored intent and true.
            adItem.handleClick(view, null,false);
        }
    }

    public void onExposured(View view){
        if(adItem != null){
            adItem.onExposured(view);
        }
    }

    public NativeExpressADView getAdView() {
        return adView;
    }

    public void setAdView(NativeExpressADView adView) {
        this.adView = adView;
    }

    public AdItem getAdItem() {
        return adItem;
    }

    public void setAdItem(AdItem adItem) {
        this.adItem = adItem;
    }
}
