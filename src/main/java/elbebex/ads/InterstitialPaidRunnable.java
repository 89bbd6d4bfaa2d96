/*
 * Posted by InterstitialCallback 40 ms after an interstitial shows; it sends the show event to
 * Adjust and attaches an InterstitialPaidListener to the manager's current interstitial.
 */
package elbebex.ads;

public class InterstitialPaidRunnable implements Runnable {
    public final InterstitialCallback callback;
    public final String adNetwork;

    public InterstitialPaidRunnable(InterstitialCallback callback, String adNetwork) {
        this.callback = callback;
        this.adNetwork = adNetwork;
    }

    @Override
    public void run() {
        callback.manager.trackAdEvent(adNetwork + "_Inter_Android");
        // Reads manager.interstitialAd at run time, so the listener goes on whichever ad the
        // manager holds then.
        callback.manager.interstitialAd.setOnPaidEventListener(new InterstitialPaidListener(this));
    }
}
