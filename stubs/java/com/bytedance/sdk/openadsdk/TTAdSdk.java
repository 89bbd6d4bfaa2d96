/*
 * Stand-in for Pangle, an ad service that is not served (see README): starting it logs the app id
 * and settings it started with, under the tag TTAdSdk.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public final class TTAdSdk {
    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig config) {
        Log.i("TTAdSdk", "started: " + config);
    }
}
