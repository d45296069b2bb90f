/*
 * Splash ad events: presentation, countdown ticks with milliseconds remaining, clicks, dismissal,
 * and no-ad or failure codes.
 */
package com.es.admax.listener;

public interface SplashADListener {
    void onADClicked();

    void onADDismissed();

    void onADLoadFail(int errorCode);

    void onADPresent();

    void onADTick(long millisUntilFinished);

    void onNoAD(int errorCode);
}
