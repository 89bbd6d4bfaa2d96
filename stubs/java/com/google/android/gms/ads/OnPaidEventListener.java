/*
 * Stand-in for Google Mobile Ads, an ad service that is not rebuilt here (see README): told what an impression paid.
 */
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
