/*
 * Stand-in for Google Mobile Ads, an ad service that is not rebuilt here (see README): starting the service. It reports its one
 * adapter ready through the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.HashMap;
import java.util.Map;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        long start = SystemClock.uptimeMillis();
        StandInAds.mainHandler().post(() -> {
            Map<String, AdapterStatus> statusMap = new HashMap<>();
            statusMap.put(StandInAds.ADMOB_ADAPTER, new AdapterStatus(AdapterStatus.State.READY, "Ready", (int) (SystemClock.uptimeMillis() - start)));
            listener.onInitializationComplete(new InitializationStatus(statusMap));
        });
    }
}
