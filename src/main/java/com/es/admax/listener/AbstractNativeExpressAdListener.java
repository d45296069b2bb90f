/*
 * Supplies no-op bodies for every NativeExpressADListener callback, covering rendering, loading,
 * overlays, exposure, clicks and closing. A subclass overrides only the events it reacts to. Any
 * callback it leaves alone is silently ignored, so a subclass that skips onNoAD or onADLoadFail
 * gets no signal that loading failed.
 */
package com.es.admax.listener;

import com.es.admax.NativeExpressADItem;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.List;

public abstract class AbstractNativeExpressAdListener implements NativeExpressADListener {
    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onNoAD(int errorCode) {

    }

    @Override
    public void onADLoadFail(int errorCode) {

    }

    /**
     * The default discards the loaded items.
     */
    @Override
    public void onADLoaded(List<NativeExpressADItem> nativeExpressADItems) {

    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {

    }
}
