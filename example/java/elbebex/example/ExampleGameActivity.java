/*
 * Plays the game side of the demo. onCreate registers this Activity as all three ad listeners of
 * the shared ElbeBexManager, then calls init with the config URL and verify URL taken from the
 * launching Intent. The public game actions endRound, watchBonusVideo, finishLevel and buyCoins
 * each hand one request to that manager. Every listener callback goes through report, which
 * appends a fixed string to the public callbacks list. ExampleLauncher polls that list for those
 * exact strings.
 */
package elbebex.example;

import android.app.Activity;
import android.os.Bundle;

import com.hw.hwadssdk.ElbeBexBannerListener;
import com.hw.hwadssdk.ElbeBexInterstitialListener;
import com.hw.hwadssdk.ElbeBexRewardVideoListener;

import elbebex.ads.ElbeBexManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The example game: it starts the library in onCreate, prints every callback it gets, and does
 * what a game does when ExampleLauncher, standing for the player, plays it.
 */
public class ExampleGameActivity extends Activity
        implements ElbeBexBannerListener, ElbeBexInterstitialListener, ElbeBexRewardVideoListener {
    public static final String EXTRA_CONFIG_URL = "configUrl";
    public static final String EXTRA_VERIFY_URL = "verifyUrl";

    public final List<String> callbacks = new ArrayList<>();
    private final ElbeBexManager ads = ElbeBexManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra leaves verifyPurchaseUrl null; it is assigned before init, together with
        // the listeners.
        ads.verifyPurchaseUrl = getIntent().getStringExtra(EXTRA_VERIFY_URL);
        // The listeners are registered before init, so load callbacks that follow from init find
        // them set.
        ads.setBannerListener(this);
        ads.setInterstitialListener(this);
        ads.setRewardListener(this);
        ads.init(this, getIntent().getStringExtra(EXTRA_CONFIG_URL), "demoapptoken", getPackageName());
    }

    public void endRound() {
        System.out.println("game: round over");
        ads.showInterstitial();
    }

    public void watchBonusVideo() {
        // Without a loaded rewarded ad this does nothing, and no callback follows from it.
        if (ads.isRewardLoaded()) {
            System.out.println("game: bonus video");
            ads.showRewardWithScene("bonus_coins");
        }
    }

    public void finishLevel(int level) {
        System.out.println("game: level " + level + " done, AEO event free_level_" + level);
        // The event goes under the manager's levelToken with parts free, level and the number; for
        // level 3 the printed name is free_level_3.
        ads.trackAeoEvent(ads.levelToken, "free", "level", String.valueOf(level));
    }

    public void buyCoins() {
        System.out.println("game: bought coins_HwPurchase_100, verifying");
        // The product id contains HwPurchase, which EventsTest shows is needed for a verification
        // request to be sent; the trailing 0 ends up as isSubscription in the request body.
        ads.verifyPurchase("coins_HwPurchase_100", "0.99", "demo-purchase-token", "GPA.0000-0000-0000", 0);
    }

    /**
     * ExampleLauncher's await matches these strings exactly, so rewording one breaks its wait.
     */
    private void report(String callback) {
        callbacks.add(callback);
        System.out.println("game: " + callback);
    }

    @Override
    public void onBannerLoadSuccess() {
        report("banner loaded");
        // The banner is shown as soon as it loads; the launcher waits for "banner shown: true",
        // meaning bannerView got a parent.
        ads.showBanner();
        report("banner shown: " + (ads.bannerView.getParent() != null));
    }

    @Override
    public void onInterstitialLoaded() {
        report("interstitial loaded");
    }

    @Override
    public void onInterstitialFailed() {
        report("interstitial failed");
    }

    @Override
    public void onInterstitialShown() {
        report("interstitial shown");
    }

    @Override
    public void onInterstitialDismissed(boolean isFborAdmob) {
        report("interstitial dismissed (AdMob or Facebook: " + isFborAdmob + ")");
    }

    @Override
    public void onRewardedVideoLoadSuccess() {
        report("rewarded loaded");
    }

    @Override
    public void onRewardedVideoLoadFailure() {
        report("rewarded failed");
    }

    @Override
    public void onRewardedVideoStarted() {
        report("rewarded started");
    }

    @Override
    public void onRewardedVideoCompleted() {
        report("rewarded completed");
    }

    @Override
    public void onRewardedVideoClosed() {
        report("rewarded closed");
    }
}
