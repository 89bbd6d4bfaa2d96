/*
 * Full-screen callback that loadInterstitial attaches to each loaded interstitial, reacting to
 * show, dismissal and show failure. On a show it clears the Facebook flag, tells the listener,
 * updates the last-show time and posts InterstitialPaidRunnable 40 ms later to wire revenue
 * tracking. On a dismissal or a show failure it starts the next load first, then reports
 * onInterstitialDismissed with whether the network label is Admob or Facebook.
 */
package elbebex.ads;

import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialCallback extends FullScreenContentCallback {
    public final ElbeBexManager manager;

    public InterstitialCallback(ElbeBexManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);
        Log.i("ElbeBexMain", "inter onAdFailedToShowFullScreenContent: ");

        manager.facebookInterLoaded = false;
        // loadInterstitial clears manager.interstitialAd at once, so the listener below runs while
        // the reload is pending.
        manager.loadInterstitial();

        if (manager.interstitialListener != null) {
            boolean isFborAdmob = false;
            // interNetwork holds a mapped label, so "Admob" or any label containing "Facebook"
            // gives true.
            if (manager.interNetwork.contains("Admob") || manager.interNetwork.contains("Facebook")) {
                Log.i("ElbeBexMain", "onAdHidden: isFborAdmob is true");

                isFborAdmob = true;
            }
            manager.interstitialListener.onInterstitialDismissed(isFborAdmob);
        }

    }

    @Override
    public void onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent();
        Log.i("ElbeBexMain", "inter onAdShowedFullScreenContent: ");

        manager.facebookInterLoaded = false;
        manager.buildEventKey("ElbeBex", "InterShow", "Inter");
        if (manager.interstitialListener != null) {
            manager.interstitialListener.onInterstitialShown();
        }

        manager.interNetworkName = manager.interNetwork;
        String interAdNetwork = manager.mapAdapterName(manager.interNetworkName);

        // The runnable reads manager.interstitialAd when it runs, 40 ms later, and attaches the
        // paid listener to that ad.
        new Handler().postDelayed(new InterstitialPaidRunnable(this, interAdNetwork), 40);

        manager.updateLastShowTime();
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        Log.i("ElbeBexMain", "inter onAdDismissedFullScreenContent: ");

        manager.facebookInterLoaded = false;
        // The reload starts before the listener is told, so the listener sees interstitialAd as
        // null.
        manager.loadInterstitial();

        manager.interNetworkName = manager.interNetwork;
        manager.mapAdapterName(manager.interNetworkName);

        if (manager.interstitialListener != null) {
            boolean isFborAdmob = false;
            // interNetworkName was just copied from interNetwork, so this is the same test as in
            // the show failure path.
            if (manager.interNetworkName.contains("Admob") || manager.interNetworkName.contains("Facebook")) {
                Log.i("ElbeBexMain", "onAdHidden: isFborAdmob is true");

                isFborAdmob = true;
            }
            manager.interstitialListener.onInterstitialDismissed(isFborAdmob);
        }

        manager.updateLastShowTime();
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();
        Log.i("ElbeBexMain", "inter onAdImpression: ");

        Log.i("ElbeBexMain", "inter Adapter1111 onAdImpression:: " + manager.interstitialAd.getResponseInfo().getMediationAdapterClassName());
    }
}
