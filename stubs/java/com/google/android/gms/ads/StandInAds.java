/*
 * Stand-in for Google Mobile Ads, an ad service that is not rebuilt here (see README): what its ads share.
 * Every callback comes through the main looper. An ad unit id of the form
 * ca-app-pub-<digits>/<digits> loads; any other gets onAdFailedToLoad with code 1 (invalid request).
 * Every ad is served by the AdMob adapter.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class StandInAds {
    public static final String ADMOB_ADAPTER = "com.google.ads.mediation.admob.AdMobAdapter";
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private StandInAds() {
    }

    public static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    public static boolean isAdUnitId(String adUnitId) {
        return adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+");
    }

    public static LoadAdError invalidRequest(String adUnitId) {
        return new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid request: ad unit id '" + adUnitId + "'");
    }

    /**
     * Answers a load of a full-screen ad: ad when the id is an ad unit id, an error otherwise.
     */
    public static <T> void load(String adUnitId, AdLoadCallback<T> callback, T ad) {
        mainHandler().post(() -> {
            if (isAdUnitId(adUnitId)) {
                callback.onAdLoaded(ad);
            } else {
                callback.onAdFailedToLoad(invalidRequest(adUnitId));
            }
        });
    }
}
