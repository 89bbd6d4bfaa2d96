/*
 * Checks ElbeBexManager's ad behaviour once the demo config is cached and the three startup loads
 * have finished. It covers banner placement and revenue, the rules that allow or refuse an
 * interstitial, a rewarded ad shown in place of an interstitial, the rewarded show-and-close
 * sequence, and retry timing after failed loads. Each test gets a fresh TestHost whose calls are
 * cleared after setup, so host.calls holds only what the test triggers. Scheduled work runs
 * through host.idle on the main looper. The show rules read wall-clock time, so tests set
 * lastShowAdTime relative to System.currentTimeMillis.
 */
package elbebex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private TestHost host;
    private ElbeBexManager manager;

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
        host.cacheDemoConfig(false);
        manager = host.init("demo");
        // Waits for interLoaded, rewardLoaded and bannerLoaded before clearing, so late startup
        // callbacks cannot leak into a test's expected list.
        host.awaitCalls(3);
        host.calls.clear();
    }

    @After
    public void tearDown() throws Exception {
        host.shutdown();
    }

    /**
     * Counts log lines under tag whose message contains text, for checks like "at least three
     * failures".
     */
    private long logCount(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.contains(text)).count();
    }

    @Test
    public void bannerShowsAtTheBottomCentreReportsRevenueAndHides() throws Exception {
        assertTrue(manager.isBannerLoaded());
        manager.showBanner();
        ViewGroup content = host.activity.findViewById(android.R.id.content);
        assertSame(content, manager.bannerView.getParent());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) manager.bannerView.getLayoutParams()).gravity);

        host.idle(100);
        // The banner's paid event is expected twice: as an Adjust event with the LTV revenue
        // parameter, and as one FirebaseAnalytics log line with the same value.
        assertNotNull(host.awaitAdjust("/event", "{\"HwAdmobLTVRevenue\":\"Admob_Ban_Android_0.0015\"}"));
        assertEquals(1, logCount("FirebaseAnalytics", "Ad_Impression_Revenue adNetwork=Admob currency=USD precisionType=3 value=0.0015"));

        manager.hideBanner();
        assertNull(manager.bannerView.getParent());
    }

    @Test
    public void bannerWithABadIdRetries() {
        // With this banner id each load is expected to fail with code 1; within 50 ms of looper
        // time at least three failures should be logged, so the manager retries rather than giving
        // up.
        manager.admobBannerId = "banner-1";
        manager.createBannerIfNeeded();
        host.idle(50);

        assertFalse(manager.isBannerLoaded());
        assertTrue(logCount("ElbeBexMain", "Banner onAdFailedToLoad: 1") >= 3);
    }

    @Test
    public void interstitialRefusedByTheRulesIsKeptThenShowsPaysClosesAsAdmobAndReloads() throws Exception {
        // A daily replacement count of 0 leaves no room for a rewarded substitute, so
        // showInterstitial must take the interstitial path.
        manager.interChangeToVideoCount = "0";
        InterstitialAd ready = manager.interstitialAd;
        // A show "just now" breaks the spacing rule: the call is refused, the same ad object stays
        // loaded and no listener fires.
        manager.lastShowAdTime = System.currentTimeMillis();
        manager.showInterstitial();
        host.idle(100);
        assertSame(ready, manager.interstitialAd);
        assertEquals(Arrays.asList(), host.calls);

        // 0 puts the previous show far in the past, so the spacing rule passes this time.
        manager.lastShowAdTime = 0;
        manager.showInterstitial();
        host.idle(100);
        // The paid event comes after a reload has let go of the shown ad.
        manager.interstitialAd = null;
        host.idle(1000);
        assertEquals(Arrays.asList("interShown"), host.calls);
        assertNotNull(host.awaitAdjust("/event", "{\"HwAdmobLTVRevenue\":\"Admob_Inter_Android_0.012\"}"));

        host.idle(4000);
        // The dismissal is flagged as AdMob, a reload follows, and the played-game counter is
        // expected back at 0.
        assertEquals(Arrays.asList("interShown", "interDismissed:true", "interLoaded"), host.calls);
        assertEquals(0, manager.playedGameCount);
    }

    @Test
    public void rewardedAdInPlaceOfAnInterstitialIsReportedAsAnAdmobDismissalAndOneThatFailsToShowIsNot() {
        // Kept so the consumed ad can be put back later to force a show that fails.
        RewardedAd shown = manager.rewardedAd;
        manager.showInterstitial();
        host.idle(1100);

        // With the demo config the interstitial is replaced by the rewarded ad. The game sees
        // rewardStarted, a dismissal flagged true, then the reload, and the replacement is counted
        // in todayWatchTimes in prefs.
        assertEquals(Arrays.asList("rewardStarted", "interDismissed:true", "rewardLoaded"), host.calls);
        assertEquals(1, host.prefs.getInt("todayWatchTimes", 0));
        assertFalse(manager.interChangeToRewardPending);

        host.calls.clear();
        // The daily count and spacing are reset and the already shown ad is put back, so the
        // second call again takes the rewarded path. That show is expected to fail: rewardClosed
        // and a reload, with no interstitial dismissal.
        manager.todayWatchTimes = 0;
        manager.lastShowAdTime = 0;
        manager.rewardedAd = shown;
        manager.showInterstitial();
        host.idle(100);
        // The static close timestamp is cleared so the direct postRewardCloseCallBack passes the
        // time guard; with rewardWatched true it reports rewardCompleted before rewardClosed.
        ElbeBexManager.lastCloseCallbackTime = 0;
        manager.rewardWatched = true;
        manager.postRewardCloseCallBack("Admob");
        assertEquals(Arrays.asList("rewardClosed", "rewardLoaded", "rewardCompleted", "rewardClosed"), host.calls);
    }

    @Test
    public void rewardedShowCompletesAndClosesOnceAndReloadsAndACloseWithinThreeSecondsPostsNothing() {
        manager.showRewardWithScene("bonus");
        host.idle(5000);
        // A full show gives started, completed and closed once each; rewardLoaded appears twice in
        // the expected sequence.
        assertEquals(Arrays.asList("rewardStarted", "rewardCompleted", "rewardClosed", "rewardLoaded", "rewardLoaded"), host.calls);

        host.calls.clear();
        // A second show of the same kind is expected to give only rewardStarted and a reload, with
        // no completion or close reaching the game.
        manager.showRewardWithScene("bonus");
        host.idle(5000);
        assertEquals(Arrays.asList("rewardStarted", "rewardLoaded"), host.calls);

        host.calls.clear();
        // With the close guard cleared but rewardWatched false, a close reports only rewardClosed,
        // without rewardCompleted.
        ElbeBexManager.lastCloseCallbackTime = 0;
        manager.rewardWatched = false;
        manager.postRewardCloseCallBack("Admob");
        assertEquals(Arrays.asList("rewardClosed"), host.calls);
    }

    @Test
    public void canShowInterstitialFollowsInstallAgeAdSpacingAndGameCount() {
        // Worked through with noAdTime 120 s, hwNoAdsInterval 10 s, interAdsInterval 60 s and
        // interAdsCount 2. An install made now is refused. Installed 121 s ago with the last show
        // 5 s ago is still refused, because 5 s is under 10 s.
        long now = System.currentTimeMillis();
        manager.noAdTime = "120";
        manager.hwNoAdsInterval = "10";
        manager.interAdsInterval = "60";
        manager.interAdsCount = "2";
        host.prefs.edit().putLong("InstallTime", now).commit();
        assertFalse(manager.canShowInterstitial());

        host.prefs.edit().putLong("InstallTime", now - 121000).commit();
        manager.lastShowAdTime = now - 5000;
        assertFalse(manager.canShowInterstitial());

        manager.lastShowAdTime = now - 20000;
        manager.playedGameCount = 0;
        // Each call counts one played game. The first brings the count to 1 of the 2 required and
        // is refused, the second passes, and the count 2 is persisted.
        assertFalse(manager.canShowInterstitial());
        assertTrue(manager.canShowInterstitial());
        assertEquals(2, host.prefs.getInt("playedGameCount", 0));

        // With the game count rule off, only the 60-second interval lets a show through: 20 s
        // since the last show fails, 61 s passes.
        manager.interAdsCount = "0";
        assertFalse(manager.canShowInterstitial());
        manager.lastShowAdTime = now - 61000;
        assertTrue(manager.canShowInterstitial());

        // Even with every timing rule met, there must be a loaded interstitial.
        manager.interstitialAd = null;
        assertFalse(manager.canShowInterstitial());
    }

    @Test
    public void canShowRewardInsteadNeedsALoadedRewardTodaysCountAndTheInterval() {
        // The interval "3" works out to minutes: 181 s since the last show (over 180) passes and
        // 60 s fails. One watch already today reaches the count of 1 and fails, and an unloaded
        // rewarded ad fails.
        long now = System.currentTimeMillis();
        manager.interChangeToVideoCount = "1";
        manager.interChangeToVideoIntervalTime = "3";
        manager.lastShowAdTime = now - 181000;
        assertTrue(manager.canShowRewardInstead());

        manager.lastShowAdTime = now - 60000;
        assertFalse(manager.canShowRewardInstead());

        manager.lastShowAdTime = now - 181000;
        manager.todayWatchTimes = 1;
        assertFalse(manager.canShowRewardInstead());

        manager.todayWatchTimes = 0;
        manager.rewardLoaded = false;
        assertFalse(manager.canShowRewardInstead());
    }

    @Test
    public void failedLoadsAreTimedFromTheirRequestAndRetriedAfterTwoThenFourSeconds() {
        // Both ids make loads fail at once. The inter request is at t=0 and the reward request at
        // t=10 ms; retries follow 2 s and then 4 s later. At t=1970 ms there are still 2 calls, at
        // 2020 ms 4, at 5920 ms still 4, and at 6020 ms 6.
        manager.admobInterId = "inter-1";
        manager.admobRewardId = "reward-1";
        manager.loadInterstitial();
        host.idle(10);
        // The key records the failure's time since its request, 0 here.
        assertEquals("ElbeBex:InterLoadedFailedTime:0", manager.analyticsEventKey);
        manager.requestRewardedLoad();
        host.idle(10);
        assertEquals("ElbeBex:RewardLoadedFailedTime:0", manager.analyticsEventKey);
        assertEquals(Arrays.asList("interFailed", "rewardFailed"), host.calls);

        host.idle(1950);
        assertEquals(2, host.calls.size());
        host.idle(50);
        assertEquals(4, host.calls.size());
        host.idle(3900);
        assertEquals(4, host.calls.size());
        host.idle(100);
        assertEquals(6, host.calls.size());
    }
}
