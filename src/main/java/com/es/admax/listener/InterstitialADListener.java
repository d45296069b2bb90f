/*
 * Interstitial ad lifecycle callbacks run from receipt through opening, exposure, clicks and
 * leaving the app to closing, with separate error codes for an empty result and a load failure.
 */
package com.es.admax.listener;

public interface InterstitialADListener {
    /**
     * 广告为空
     * @param errorCode
     */
    void onNoAD(int errorCode);

    /**
     * 获取广告成功
     */
    void onADReceive();

    /**
     * 广告打开
     */
    void onADOpened();
    /**
     * 广告曝光
     */
    void onADExposure();
    /**
     * 广告点击
     */
    void onADClicked();

    /**
     * 点击离开App
     */
    void onADLeftApplication();

    /**
     * 广告关闭
     */
    void onADClosed();

    /**
     * 广告加载失败
     */
    void onADLoadFail(int errorCode);

}
