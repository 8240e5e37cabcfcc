/*
 * Stand-in for Google Mobile Ads SDK (com.google.android.gms.ads): ad view events; every one is
 * optional to handle.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }
}
