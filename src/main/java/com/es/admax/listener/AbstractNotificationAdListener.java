/*
 * Gives empty NotificationAdListener callbacks; the class is not abstract, so it also works
 * directly as a do-nothing listener.
 */
package com.es.admax.listener;

import com.es.admax.AdItem;

public class AbstractNotificationAdListener implements NotificationAdListener {
    @Override
    public void onADLoaded(AdItem item) {

    }

    @Override
    public void onNoAD(int errorCode) {

    }

    @Override
    public void onADLoadFail(int errorCode) {

    }
}
