/*
 * Stand-in for Google Mobile Ads, an ad service that is not rebuilt here (see README): what an interstitial and a rewarded ad
 * share. A show reports shown and impression at once, the paid event a second later (to the paid
 * listener set by then), then the reward, and closes a few seconds after showing as a user would.
 * An ad shown a second time fails to show.
 */
package com.google.android.gms.ads;

import android.os.Handler;

public abstract class FullScreenAd {
    public static final long PAID_DELAY_MS = 1000;
    public static final long CLOSE_DELAY_MS = 4000;

    private final ResponseInfo responseInfo = new ResponseInfo(StandInAds.ADMOB_ADAPTER);
    private final long valueMicros;
    private FullScreenContentCallback callback;
    private OnPaidEventListener paidListener;
    private boolean shown;

    protected FullScreenAd(long valueMicros) {
        this.valueMicros = valueMicros;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener paidListener) {
        this.paidListener = paidListener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    protected void present(Runnable reward) {
        Handler main = StandInAds.mainHandler();
        if (shown) {
            main.post(() -> {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(0, "The ad has already been shown."));
                }
            });
            return;
        }
        shown = true;
        main.post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
        });
        main.postDelayed(() -> {
            if (paidListener != null) {
                paidListener.onPaidEvent(new AdValue(AdValue.PRECISE, "USD", valueMicros));
            }
            if (reward != null) {
                reward.run();
            }
        }, PAID_DELAY_MS);
        main.postDelayed(() -> {
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        }, CLOSE_DELAY_MS);
    }
}
