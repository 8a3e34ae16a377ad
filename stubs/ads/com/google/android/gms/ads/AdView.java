/*
 * Stand-in for the AdMob SDK (not the real library): there is no ad network here, so no ad is ever
 * served. Only the members that the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A plain empty view: the banner never loads. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /**
     * Does nothing, whereas the real AdView requests and shows a banner.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
