/*
 * Checks a start from cached params. init should take ids and tokens from prefs, start the ad SDK
 * with the cached app id, load all three ad kinds in order and open an Adjust session with the app
 * token. Only 100 ms of looper time is given before the load callbacks are checked, without
 * waiting for a config fetch.
 */
package elbebex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private TestHost host;

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
    }

    @After
    public void tearDown() throws Exception {
        host.shutdown();
    }

    @Test
    public void cachedParamsStartTheAdsAndAdjust() throws Exception {
        host.cacheDemoConfig(false);
        ElbeBexManager manager = host.init("demo");
        host.idle(100);

        assertEquals("ca-app-pub-1000000000000001/2000000001", manager.admobInterId);
        assertEquals("imp001", manager.importantToken);
        assertTrue(manager.serverParamsLoaded);
        // The first TTAdSdk log line records the start with the cached app id.
        assertEquals("started: appId=5000001 supportMultiProcess=false coppa=0", ShadowLog.getLogsForTag("TTAdSdk").get(0).msg);
        assertEquals(Arrays.asList("interLoaded", "rewardLoaded", "bannerLoaded"), host.calls);
        assertNotNull(manager.interstitialAd);
        assertTrue(manager.isRewardLoaded());
        assertNotNull(host.awaitAdjust("/session", "app_token=" + TestHost.ADJUST_APP_TOKEN));
    }
}
