package com.hw.hwadssdk;

/**
 * Implemented by the game; ElbeBexManager and InterstitialCallback report the interstitial through
 * it.
 */
public interface ElbeBexInterstitialListener {
    void onInterstitialLoaded();

    void onInterstitialFailed();

    void onInterstitialShown();

    /**
     * isFborAdmob is true when the closed ad came from AdMob or Facebook.
     */
    void onInterstitialDismissed(boolean isFborAdmob);
}
