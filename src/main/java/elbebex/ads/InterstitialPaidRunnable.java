package elbebex.ads;

/**
 * Reads manager.interstitialAd when it runs, not the ad that was shown.
 */
public class InterstitialPaidRunnable implements Runnable {
    public final InterstitialCallback callback;
    public final String adName;

    public InterstitialPaidRunnable(InterstitialCallback callback, String adName) {
        this.callback = callback;
        this.adName = adName;
    }

    @Override
    public void run() {
        callback.manager.trackAdEvent(adName + "_Inter_Android");
        callback.manager.interstitialAd.setOnPaidEventListener(new InterstitialPaidListener(this));
    }
}
