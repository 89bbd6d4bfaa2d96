/*
 * Paid-event listener for one shown interstitial. It sends the value to Adjust as an LTV string
 * and to Firebase Analytics as Ad_Impression_Revenue, labelled with the network name carried by
 * its InterstitialPaidRunnable.
 */
package elbebex.ads;

import android.util.Log;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class InterstitialPaidListener implements OnPaidEventListener {
    public final InterstitialPaidRunnable runnable;
    /**
     * The ad this listener is attached to. The manager's interstitialAd is null or another ad
     * once a reload has started.
     */
    public final InterstitialAd ad;

    public InterstitialPaidListener(InterstitialPaidRunnable runnable) {
        this.runnable = runnable;
        // Captured when the runnable runs, 40 ms after the show, and used for the adapter name in
        // the log.
        this.ad = runnable.callback.manager.interstitialAd;
    }

    @Override
    public void onPaidEvent(AdValue adValue) {
        Log.i("ElbeBexMain", "inter onPaidEvent: micros:" + adValue.getValueMicros() + " cuurencyCode:" + adValue.getCurrencyCode() + " precisionType:" + adValue.getPrecisionType() + " classname：" + ad.getResponseInfo().getMediationAdapterClassName() + " name:" + runnable.adNetwork);
        // Micros become units as a float, so 25000 micros on "Admob" gives
        // "Admob_Inter_Android_0.025".
        runnable.callback.manager.trackAdmobLtv(runnable.adNetwork + "_Inter_Android_" + adValue.getValueMicros() * 1.0f / 1000000);
        runnable.callback.manager.logAdImpressionRevenue(adValue, runnable.adNetwork);
    }
}
