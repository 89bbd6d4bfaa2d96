package elbebex.ads;

import android.util.Log;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

public class InterstitialPaidListener implements OnPaidEventListener {
    public final InterstitialPaidRunnable runnable;

    public InterstitialPaidListener(InterstitialPaidRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onPaidEvent(AdValue adValue) {
        Log.i("ElbeBexMain", "inter onPaidEvent: micros:" + adValue.getValueMicros() + " cuurencyCode:" + adValue.getCurrencyCode() + " precisionType:" + adValue.getPrecisionType() + " classname：" + runnable.callback.manager.interstitialAd.getResponseInfo().getMediationAdapterClassName() + " name:" + runnable.adName);
        // Micros become units as a float. For example, 1200000 micros gives
        // "..._Inter_Android_1.2". The same AdValue goes to Firebase under the network label.
        runnable.callback.manager.trackAdmobLtv(runnable.adName + "_Inter_Android_" + adValue.getValueMicros() * 1.0f / 1000000);
        runnable.callback.manager.logAdImpressionRevenue(adValue, runnable.adName);
    }
}
