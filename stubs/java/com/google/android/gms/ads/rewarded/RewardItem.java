/*
 * Stand-in for Google Mobile Ads, an ad service that is not rebuilt here (see README): what the user earned.
 */
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
