/*
 * Stand-in for Google Mobile Ads, an ad service that is not rebuilt here (see README): the answer to an interstitial's load.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
