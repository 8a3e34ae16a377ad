/*
 * Stand-in for the AdMob SDK (not the real library): there is no ad network here, so no ad is ever
 * served. Only the members that the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Never loads: each loadAd reports onAdFailedToLoad later, on the main thread. */
public class InterstitialAd {
    /** The error code reported for every load: no network answers. */
    private static final int ERROR_NO_NETWORK = 2;
    private AdListener mListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdFailedToLoad(ERROR_NO_NETWORK);
                }
            }
        });
    }

    /**
     * Always false, unlike the real SDK, which returns true once an ad has loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
