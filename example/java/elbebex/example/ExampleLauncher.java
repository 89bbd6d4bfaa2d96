/*
 * Drives the example end to end under Robolectric. play picks a free port, starts the stub server
 * as a separate JVM on it and waits until it accepts connections. It then launches
 * ExampleGameActivity with config and verify URLs pointing at that server. After each game action,
 * await advances the main looper in steps until the expected strings appear in the Activity's
 * callbacks list, and fails with an AssertionError if they don't. main lets the class run as a
 * plain program through JUnitCore, printing failure traces and exiting with 0 or 1. The server
 * process is destroyed in finally whatever the outcome.
 */
package elbebex.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the example game under Robolectric, the host here: starts the stub server of stubs/,
 * grants what an install grants, creates the Activity and plays it, advancing the main looper
 * until each step's callbacks have come. From the project's root:
 * mvn -q test-compile exec:exec@example
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ExampleLauncher.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        int port;
        // Port 0 lets the system choose a free port; the socket is closed again so the stub server
        // can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Uses the running JVM's own java binary, which runs the single-file stub server directly
        // from source.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // inheritIO sends the server's output to this console, interleaved with the game's prints.
        Process server = new ProcessBuilder(java, "stubs/server/StubServer.java", String.valueOf(port)).inheritIO().start();
        try {
            awaitPort(port);
            // Granted before setup() runs onCreate, which calls init and so starts the network
            // work.
            shadowOf(RuntimeEnvironment.getApplication())
                    .grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
            String base = "http://127.0.0.1:" + port;
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleGameActivity.class)
                    .putExtra(ExampleGameActivity.EXTRA_CONFIG_URL, base + "/advertise/tab_json?appid=demo")
                    .putExtra(ExampleGameActivity.EXTRA_VERIFY_URL, base + "/verify");
            // setup() takes the Activity through create, start and resume, so init has been called
            // when get() returns.
            ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class, intent).setup().get();
            await(game, "interstitial loaded", "rewarded loaded", "banner shown: true");

            // Three rounds two seconds apart: the demo config replaces the first interstitial with
            // a rewarded ad, skips the second (too soon, too few games) and shows the third.
            for (int round = 1; round <= 3; round++) {
                // Real sleep, not looper time: the spacing rules compare against
                // System.currentTimeMillis (AdsTest sets lastShowAdTime from it), which idling the
                // looper does not advance.
                Thread.sleep(2000);
                game.endRound();
                idle(5000);
            }
            await(game, "interstitial shown", "interstitial dismissed (AdMob or Facebook: true)");

            game.watchBonusVideo();
            await(game, "rewarded completed", "rewarded closed");
            game.finishLevel(3);
            game.buyCoins();
            String answer = null;
            // No listener reports verification, so the manager's log line is the only place the
            // answer shows; this polls up to 100 × 50 ms, about five seconds.
            for (int i = 0; i < 100 && answer == null; i++) {
                Thread.sleep(50);
                answer = ShadowLog.getLogsForTag("ElbeBexMain").stream().map(log -> log.msg)
                        .filter(msg -> msg.startsWith("secondVerify: {")).findFirst().orElse(null);
            }
            // substring(14) drops the 14-character "secondVerify: " prefix, leaving the JSON that
            // starts with "{".
            System.out.println("game: verification answered " + (answer == null ? "nothing" : answer.substring(14)));
        } finally {
            server.destroy();
        }
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Each callback gets up to 200 rounds of 50 ms sleep plus 100 ms of looper time, about ten
     * seconds of wall time and twenty of looper time, before the test fails.
     */
    private static void await(ExampleGameActivity game, String... callbacks) throws InterruptedException {
        for (String callback : callbacks) {
            for (int i = 0; i < 200 && !game.callbacks.contains(callback); i++) {
                Thread.sleep(50);
                idle(100);
            }
            if (!game.callbacks.contains(callback)) {
                throw new AssertionError("no callback: " + callback);
            }
        }
    }

    /**
     * Tries every 50 ms, up to 300 times (about 15 seconds); the first connection that succeeds
     * means the server is listening.
     */
    private static void awaitPort(int port) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (java.io.IOException notYet) {
                Thread.sleep(50);
            }
        }
        throw new AssertionError("the stub server did not start on port " + port);
    }
}
