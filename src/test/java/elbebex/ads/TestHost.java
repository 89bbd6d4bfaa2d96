/*
 * Gives the tests a shared host. The constructor grants network permissions, starts an HTTPS
 * MockWebServer that records every Adjust request and answers {}, makes HttpsURLConnection trust
 * its generated localhost certificate, and points Adjust's test options at it. init registers this
 * object as all three listeners of its own ElbeBexManager, calls init and brings the Activity
 * forward. Listener callbacks are stored as short strings in calls, which tests compare as ordered
 * lists. The await helpers alternate real sleeps with main-looper idling, because server replies
 * arrive in real time while posted callbacks run only when the looper advances.
 */
package elbebex.ads;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustTestOptions;
import com.hw.hwadssdk.ElbeBexBannerListener;
import com.hw.hwadssdk.ElbeBexInterstitialListener;
import com.hw.hwadssdk.ElbeBexRewardVideoListener;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part in the tests: an Activity with the permissions an install grants, Adjust pointed
 * at a local HTTPS server whose requests the tests read, and the game's listeners recorded.
 */
public class TestHost implements ElbeBexBannerListener, ElbeBexInterstitialListener, ElbeBexRewardVideoListener {
    public static final String ADJUST_APP_TOKEN = "abcdefghijkl";

    public final MockWebServer adjustServer = new MockWebServer();
    /**
     * Filled from the server's dispatcher thread, hence synchronized; sentToAdjust holds its lock
     * while iterating.
     */
    public final List<RecordedRequest> adjustRequests = Collections.synchronizedList(new ArrayList<>());
    public final List<String> calls = new ArrayList<>();
    /**
     * Only created here; init moves it to started, resumed and visible after the manager's init.
     */
    public final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
    public final Activity activity = controller.get();
    /**
     * The same prefs file the manager uses, so tests can seed it and read what the manager stored.
     */
    public final SharedPreferences prefs = activity.getSharedPreferences("HwSDK", Context.MODE_PRIVATE);
    /**
     * A fresh instance per host instead of getInstance, so no state carries over between tests.
     */
    public final ElbeBexManager manager = new ElbeBexManager();

    public TestHost() throws IOException {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);

        HeldCertificate localhost = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        adjustServer.useHttps(new HandshakeCertificates.Builder().heldCertificate(localhost).build().sslSocketFactory(), false);
        // Set JVM-wide, so HTTPS connections opened through HttpsURLConnection trust the generated
        // certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(
                new HandshakeCertificates.Builder().addTrustedCertificate(localhost.certificate()).build().sslSocketFactory());
        adjustServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                adjustRequests.add(request);
                return new MockResponse().setBody("{}");
            }
        });
        adjustServer.start();

        AdjustTestOptions options = new AdjustTestOptions();
        options.context = application;
        options.baseUrl = "https://localhost:" + adjustServer.getPort();
        options.teardown = true;
        options.noBackoffWait = true;
        options.tryInstallReferrer = false;
        Adjust.setTestOptions(options);
        // The field is static and outlives each manager, so it is reset here to keep a close from
        // an earlier test from affecting this one.
        ElbeBexManager.lastCloseCallbackTime = 0;
    }

    public static String demoConfig() throws IOException {
        // Read relative to the working directory, the project root; it is the same file the stub
        // server serves for the demo app.
        return new String(Files.readAllBytes(Paths.get("stubs/server/apps/demo.json")));
    }

    /**
     * Leaves the demo app's server params in prefs as an earlier run of the same day (or, with
     * newDay, of an earlier day) did.
     */
    public void cacheDemoConfig(boolean newDay) throws IOException {
        // A separate manager with only prefs wired and flagged as loaded parses the reply, writing
        // every key into the shared prefs without running init.
        ElbeBexManager earlierRun = new ElbeBexManager();
        earlierRun.prefs = prefs;
        earlierRun.prefsEditor = prefs.edit();
        earlierRun.serverParamsLoaded = true;
        earlierRun.parseServerConfig(demoConfig());
        // With newDay the last login is two days back, so the next start is on a new day; the
        // install time is always one day before the last login.
        long lastLogin = System.currentTimeMillis() - (newDay ? TimeUnit.DAYS.toMillis(2) : 0);
        prefs.edit().putLong("LastLoginTime", lastLogin).putLong("InstallTime", lastLogin - TimeUnit.DAYS.toMillis(1)).commit();
    }

    /**
     * Calls init as the game's onCreate does, then brings the Activity to the front.
     */
    public ElbeBexManager init(String gameId) {
        manager.setBannerListener(this);
        manager.setInterstitialListener(this);
        manager.setRewardListener(this);
        manager.init(activity, gameId, ADJUST_APP_TOKEN, activity.getPackageName());
        // Runs after init, which needs to be called before the Activity reaches the front.
        controller.start().resume().visible();
        return manager;
    }

    public void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the main looper until done holds, or five seconds have passed.
     */
    public void await(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 50 ms sleep and 10 ms of looper time, about five seconds of wall
        // time; it returns silently on timeout.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(10);
        }
    }

    /**
     * Runs the main looper until the listeners have had count calls, or five seconds have passed.
     */
    public List<String> awaitCalls(int count) throws InterruptedException {
        await(() -> calls.size() >= count);
        // Returns the live list, which may hold fewer than count entries after a timeout; the
        // tests' equality checks catch that.
        return calls;
    }

    /**
     * Waits for Adjust's request to path whose decoded body holds every part, and returns that body.
     */
    public String awaitAdjust(String path, String... parts) throws Exception {
        // Up to 100 tries 100 ms apart, about ten seconds; null on timeout lets assertNotNull
        // report the miss.
        for (int i = 0; i < 100; i++) {
            String body = sentToAdjust(path, parts);
            if (body != null) {
                return body;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /**
     * Returns the decoded body of a request to path that Adjust has sent so far and that holds
     * every part, or null.
     */
    public String sentToAdjust(String path, String... parts) throws Exception {
        synchronized (adjustRequests) {
            for (RecordedRequest request : adjustRequests) {
                // The body is cloned so that reading it does not drain the recorded buffer,
                // letting later scans see it whole; decoding turns form-encoded JSON back into
                // text such as {"HWAEO":"a_b_1"}.
                String body = URLDecoder.decode(request.getBody().clone().readUtf8(), "UTF-8");
                // The path is matched by prefix, so "/" matches every request.
                if (request.getPath().startsWith(path) && Arrays.stream(parts).allMatch(body::contains)) {
                    return body;
                }
            }
        }
        return null;
    }

    public void shutdown() throws IOException {
        adjustServer.shutdown();
    }

    @Override
    public void onBannerLoadSuccess() {
        // These strings are the vocabulary of the tests' expected call lists.
        calls.add("bannerLoaded");
    }

    @Override
    public void onInterstitialLoaded() {
        calls.add("interLoaded");
    }

    @Override
    public void onInterstitialFailed() {
        calls.add("interFailed");
    }

    @Override
    public void onInterstitialShown() {
        calls.add("interShown");
    }

    @Override
    public void onInterstitialDismissed(boolean isFborAdmob) {
        calls.add("interDismissed:" + isFborAdmob);
    }

    @Override
    public void onRewardedVideoLoadSuccess() {
        calls.add("rewardLoaded");
    }

    @Override
    public void onRewardedVideoLoadFailure() {
        calls.add("rewardFailed");
    }

    @Override
    public void onRewardedVideoStarted() {
        calls.add("rewardStarted");
    }

    @Override
    public void onRewardedVideoCompleted() {
        calls.add("rewardCompleted");
    }

    @Override
    public void onRewardedVideoClosed() {
        calls.add("rewardClosed");
    }
}
