/*
 * Stand-in for the StartApp SDK (not the real library): there is no ad network here, so every
 * call does nothing. Only the members that the app calls.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
    public static void disableSplash() {
    }

    public static void disableAutoInterstitial() {
    }

    /**
     * Shows nothing, whereas the real SDK displays an ad.
     */
    public static void showAd(Context context) {
    }
}
