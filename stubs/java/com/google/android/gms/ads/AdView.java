/*
 * Stand-in for Google Mobile Ads, an ad service that is not rebuilt here (see README): a banner, a solid view of its
 * size. It loads or fails by the ad unit id, and once loaded and attached to a window it reports its
 * impression, then what the impression paid.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
    /**
     * Every impression of this banner pays this same fixed value, unlike the real service, where
     * what an impression pays varies.
     */
    public static final long VALUE_MICROS = 1500;

    private String adUnitId;
    private AdListener adListener;
    private AdSize adSize;
    private OnPaidEventListener paidListener;
    private ResponseInfo responseInfo;
    private boolean impressed;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setOnPaidEventListener(OnPaidEventListener paidListener) {
        this.paidListener = paidListener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /**
     * Google Mobile Ads throws IllegalStateException when loadAd is called before the ad size and
     * ad unit id are set, but this stub checks neither and decides load or failure only by the
     * id's form.
     */
    public void loadAd(AdRequest adRequest) {
        StandInAds.mainHandler().post(() -> {
            if (StandInAds.isAdUnitId(adUnitId)) {
                responseInfo = new ResponseInfo(StandInAds.ADMOB_ADAPTER);
                adListener.onAdLoaded();
                if (isAttachedToWindow()) {
                    reportImpression();
                }
            } else {
                responseInfo = null;
                adListener.onAdFailedToLoad(StandInAds.invalidRequest(adUnitId));
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (responseInfo != null) {
            reportImpression();
        }
    }

    private void reportImpression() {
        if (impressed) {
            return;
        }
        impressed = true;
        StandInAds.mainHandler().post(() -> adListener.onAdImpression());
        StandInAds.mainHandler().post(() -> {
            if (paidListener != null) {
                paidListener.onPaidEvent(new AdValue(AdValue.PRECISE, "USD", VALUE_MICROS));
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density));
    }
}
