/*
 * Checks how ElbeBexManager fetches and stores its server config, using a MockWebServer as the
 * endpoint and passing that server's URL to init as the game id. Tests cover a fresh install, a
 * failed fetch that is retried, a reply missing a required key, a cached config from an earlier
 * day or the same day, and a start without network. In every case the three ad loads are expected
 * exactly once, in SDK_START order, whether the config came from prefs or from the server.
 */
package elbebex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    /**
     * Order in which the listeners are expected to report the first start: interstitial, rewarded,
     * banner.
     */
    private static final List<String> SDK_START = Arrays.asList("interLoaded", "rewardLoaded", "bannerLoaded");
    private static final String NEW_INTER_ID = "ca-app-pub-1000000000000001/3000000001";

    private final MockWebServer configServer = new MockWebServer();
    private TestHost host;
    private String gameId;

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
        configServer.start();
        // The full config URL stands in the place of the game id that init receives.
        gameId = configServer.url("/advertise/tab_json?appid=demo").toString();
    }

    @After
    public void tearDown() throws Exception {
        configServer.shutdown();
        host.shutdown();
    }

    /**
     * Polls prefs until key holds value, for up to about five seconds.
     */
    private void awaitPref(String key, String value) throws InterruptedException {
        host.await(() -> value.equals(host.prefs.getString(key, null)));
    }

    @Test
    public void freshInstallFetchesStoresEveryKeyAndStartsTheAdsOnce() throws Exception {
        configServer.enqueue(new MockResponse().setBody(TestHost.demoConfig()));
        host.init(gameId);

        RecordedRequest request = configServer.takeRequest(5, TimeUnit.SECONDS);
        // init appends the country to the given URL; US is expected here.
        assertEquals("/advertise/tab_json?appid=demo&country=US", request.getPath());
        // hwVideolowToken is awaited as the sign that the reply was stored; the loop below then
        // checks every key.
        awaitPref("hwVideolowToken", "vlo001");
        assertEquals(SDK_START, host.awaitCalls(3));
        // One more second of looper time shows that no second start follows.
        host.idle(1000);
        assertEquals(SDK_START, host.calls);

        String[][] stored = {{"interChangeToVideoCount", "1"}, {"interChangeToVideoIntervalTime", "0"},
                {"interadsinteral", "3"}, {"noadtime", "1"}, {"hwnoadsinterval", "1"}, {"interadscount", "2"},
                {"splashAdSwitch", "0"}, {"admobRewardID", "ca-app-pub-1000000000000001/2000000002"},
                {"admobInterID", "ca-app-pub-1000000000000001/2000000001"},
                {"admobBannerID", "ca-app-pub-1000000000000001/2000000000"}, {"pangleAppID", "5000001"},
                {"adjust_token", "demoapptoken"}, {"hwImportantToken", "imp001"}, {"hwGuideFinishToken", "gui001"},
                {"hwLevelToken", "lev001"}, {"hwMonetizationToken", "mon001"}, {"hwPurchaseToken", "pur001"},
                {"hwVideohighToken", "vhi001"}, {"hwVideolowToken", "vlo001"}};
        for (String[] keyValue : stored) {
            assertEquals(keyValue[0], keyValue[1], host.prefs.getString(keyValue[0], null));
        }
        assertTrue(host.prefs.getBoolean("hasAdmobServerParams", false));
        // A fresh install sends hw_open with value 0 under the important token.
        assertNotNull(host.awaitAdjust("/event", "event_token=imp001", "{\"hw_open\":\"0\"}"));
    }

    @Test
    public void freshInstallRetriesAFailedFetchAndThenStartsTheAds() throws Exception {
        // The first request is dropped before any reply, which the manager logs as onFailure.
        configServer.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        host.init(gameId);
        host.await(() -> ShadowLog.getLogsForTag("ElbeBexMain").stream().anyMatch(log -> log.msg.startsWith("onFailure:")));
        configServer.enqueue(new MockResponse().setBody(TestHost.demoConfig()));

        // Ten seconds of looper time covers the retry delay; exactly one further request is
        // expected, and it starts the ads.
        host.idle(10000);
        assertEquals(SDK_START, host.awaitCalls(3));
        assertEquals(2, configServer.getRequestCount());
    }

    @Test
    public void replyMissingARequiredKeyLeavesPrefsAsTheyWere() throws Exception {
        host.cacheDemoConfig(false);
        ElbeBexManager manager = host.init(gameId);

        // The reply changes the inter id but lacks hwVideolowToken; the whole reply is expected to
        // be rejected, not applied in part.
        manager.parseServerConfig(TestHost.demoConfig()
                .replace("2000000001", "3000000001").replace("\"hwVideolowToken\"", "\"other\""));

        assertEquals("ca-app-pub-1000000000000001/2000000001", host.prefs.getString("admobInterID", null));
    }

    @Test
    public void newDayWithACacheAsksAgainWithoutStartingTheSdksTwice() throws Exception {
        // A cache from two days ago starts the ads from prefs and also fetches again. The new
        // inter id must reach both prefs and the manager's field without a second round of load
        // callbacks.
        host.cacheDemoConfig(true);
        configServer.enqueue(new MockResponse().setBody(TestHost.demoConfig().replace("2000000001", "3000000001")));
        ElbeBexManager manager = host.init(gameId);
        assertEquals(SDK_START, host.awaitCalls(3));

        assertNotNull(configServer.takeRequest(5, TimeUnit.SECONDS));
        awaitPref("admobInterID", NEW_INTER_ID);
        host.idle(1000);

        assertEquals(NEW_INTER_ID, host.prefs.getString("admobInterID", null));
        assertEquals(NEW_INTER_ID, manager.admobInterId);
        assertEquals(SDK_START, host.calls);
    }

    @Test
    public void cachedStartOfTheSameDayAsksNothing() throws Exception {
        // A cache from the same day means no request at all within 500 ms.
        host.cacheDemoConfig(false);
        host.init(gameId);
        host.awaitCalls(3);

        assertNull(configServer.takeRequest(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void withoutANetworkTheFetchWaitsAndRetriesEveryTenSeconds() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network no request goes out during 9 s of looper time. Once connected, 1
        // s more reaches the 10-second retry and the request is sent.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        configServer.enqueue(new MockResponse().setBody(TestHost.demoConfig()));
        host.init(gameId);
        host.idle(9000);
        assertNull(configServer.takeRequest(500, TimeUnit.MILLISECONDS));

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        host.idle(1000);
        assertNotNull(configServer.takeRequest(5, TimeUnit.SECONDS));
    }
}
