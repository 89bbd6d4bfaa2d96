/*
 * Stand-in for Google Mobile Ads, an ad service that is not rebuilt here (see README): told when the service has started.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
