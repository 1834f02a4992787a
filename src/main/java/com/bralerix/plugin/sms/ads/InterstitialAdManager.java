/*
 * An eagerly built singleton whose showAd writes the unit id to the app log; it is created when
 * the class loads, so getInstance never returns null and needs no locking.
 */
package com.bralerix.plugin.sms.ads;

import com.bralerix.plugin.sms.utils.AppLog;

/**
 * Stand-in for the interstitial ad service, which is not rebuilt here: it shows no ad and only
 * logs the request.
 */
public class InterstitialAdManager {

    private static final InterstitialAdManager INSTANCE = new InterstitialAdManager();

    public static InterstitialAdManager getInstance() {
        return INSTANCE;
    }

    public void showAd(String unitId) {
        AppLog.log("interstitial ad requested, none shown: " + unitId);
    }
}
