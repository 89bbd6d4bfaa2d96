/*
 * Stand-in for Google Mobile Ads, an ad service that is not rebuilt here (see README): the answer to a full-screen ad's load.
 */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<T> {
    public void onAdLoaded(T ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
