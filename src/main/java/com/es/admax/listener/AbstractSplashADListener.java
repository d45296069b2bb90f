package com.es.admax.listener;

/**
 * Empty defaults; onADTick may be called repeatedly, so overrides should stay cheap.
 */
public abstract class AbstractSplashADListener implements SplashADListener{


    @Override
    public void onNoAD(int i) {

    }

    @Override
    public void onADTick(long l) {

    }

    @Override
    public void onADPresent() {

    }

    @Override
    public void onADLoadFail(int i) {

    }

    @Override
    public void onADDismissed() {

    }

    @Override
    public void onADClicked() {

    }
}
