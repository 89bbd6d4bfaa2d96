/*
 * Checks the Adjust events ElbeBexManager sends and its purchase verification, with the demo
 * config cached and verifyPurchaseUrl pointed at a local MockWebServer. Adjust traffic is read
 * from TestHost's recorded requests and matched by path and by fragments of the decoded body. The
 * verify server answers only what a test enqueues, so a test that enqueues nothing can show that
 * no request was made.
 */
package elbebex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private final MockWebServer verifyServer = new MockWebServer();
    private TestHost host;
    private ElbeBexManager manager;

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
        host.cacheDemoConfig(false);
        manager = host.init("demo");
        verifyServer.start();
        manager.verifyPurchaseUrl = verifyServer.url("/verify").toString();
    }

    @After
    public void tearDown() throws Exception {
        verifyServer.shutdown();
        host.shutdown();
    }

    @Test
    public void eventsReachAdjustUnderTheirTokensAndAnEmptyAeoTokenSendsNothing() throws Exception {
        // An empty AEO token is expected to send nothing; this is checked only after the later
        // events have arrived.
        manager.trackAeoEvent("", "x", "y", "0");
        manager.trackMonetizationEvent("level_5");
        manager.trackSplashAnalytic();
        manager.trackAeoEvent("aeo001", "a", "b", "1");

        // Each tracker uses its own token from the demo config: mon001 for monetization, imp001
        // for the splash event, aeo001 as passed.
        assertNotNull(host.awaitAdjust("/event", "event_token=mon001", "{\"HwMonetization2\":\"level_5\"}"));
        assertNotNull(host.awaitAdjust("/event", "event_token=imp001", "{\"ElbeBex\":\"Admob_SP_Android\"}"));
        assertNotNull(host.awaitAdjust("/event", "event_token=aeo001", "{\"HWAEO\":\"a_b_1\"}"));
        // The three events above have arrived by now, so an event with the empty token would have
        // had time to be sent.
        assertNull(host.sentToAdjust("/", "x_y_0"));
    }

    @Test
    public void verifiedPurchaseIsTrackedWithItsRevenue() throws Exception {
        verifyServer.enqueue(new MockResponse().setBody("{\"code\":\"200\"}"));
        manager.verifyPurchase("coins_HwPurchase_1", "4.99", "token-1", "order-1", 0);

        RecordedRequest request = verifyServer.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        // The form fields are expected in this order, with the order id sent as productId and the
        // trailing 0 as isSubscription.
        assertEquals("gb_id=demo&purchaseToken=token-1&productId=order-1&packageName=elbebex.ads&isSubscription=0",
                request.getBody().readUtf8());
        // A code "200" reply gives two events: one under the important token with the price, and
        // one under the purchase token carrying revenue 4.99 in USD, written with five decimals.
        assertNotNull(host.awaitAdjust("/event", "event_token=imp001", "{\"HwPurchase\":\"4.99\"}"));
        assertNotNull(host.awaitAdjust("/event", "event_token=pur001", "revenue=4.99000", "currency=USD", "{\"HWPurchase\":\"4.99\"}"));
    }

    @Test
    public void sandboxPurchaseTracksNothingAndOtherProductsAreNotVerified() throws Exception {
        // A product id without HwPurchase is not verified: nothing reaches the server within 300
        // ms.
        manager.verifyPurchase("coins_1", "4.99", "token-1", "order-1", 0);
        assertNull(verifyServer.takeRequest(300, TimeUnit.MILLISECONDS));

        // A code "201" reply is logged; the test waits for that log and then 300 ms more before
        // checking that nothing was tracked.
        verifyServer.enqueue(new MockResponse().setBody("{\"code\":\"201\"}"));
        manager.verifyPurchase("coins_HwPurchase_1", "4.99", "token-1", "order-1", 0);
        assertNotNull(verifyServer.takeRequest(5, TimeUnit.SECONDS));
        host.await(() -> ShadowLog.getLogsForTag("ElbeBexMain").stream().anyMatch(log -> log.msg.contains("\"201\"")));
        Thread.sleep(300);

        // Waiting for a later event to arrive gives any purchase event time to be sent, so the
        // absence of 4.99 afterwards means something.
        manager.trackAeoEvent("aeo001", "a", "b", "1");
        assertNotNull(host.awaitAdjust("/event", "{\"HWAEO\":\"a_b_1\"}"));
        assertNull(host.sentToAdjust("/", "4.99"));
    }
}
