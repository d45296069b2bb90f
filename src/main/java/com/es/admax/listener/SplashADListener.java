package com.es.admax.listener;

/**
 * Splash ad lifecycle callbacks; onADTick receives a long value.
 */
public interface SplashADListener {
    void onADClicked();

    void onADDismissed();

    void onADLoadFail(int i);

    void onADPresent();

    void onADTick(long l);

    void onNoAD(int i);
}
