/*
 * Adapts SplashADListener with empty bodies, so a subclass overrides only the splash events it
 * needs, such as countdown ticks or dismissal.
 */
package com.es.admax.listener;

public abstract class AbstractSplashADListener implements SplashADListener{


    @Override
    public void onNoAD(int errorCode) {

    }

    @Override
    public void onADTick(long millisUntilFinished) {

    }

    @Override
    public void onADPresent() {

    }

    @Override
    public void onADLoadFail(int errorCode) {

    }

    @Override
    public void onADDismissed() {

    }

    @Override
    public void onADClicked() {

    }
}
