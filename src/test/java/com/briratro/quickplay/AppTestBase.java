/*
 * Before each test, starts an ApiServer and sets its baseUrl and publicKey as the system
 * properties named in ServerConfig. It then clears the static session, dialog, timer and
 * FileProvider state. After each test, stopServer stops the server and releases the requests still
 * waiting for a token, so that they fail there. Subclasses drive the paused main looper with
 * waitFor, which polls a condition against a real-time deadline, and with idle, which only moves
 * the looper's clock.
 */
package com.briratro.quickplay;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import androidx.core.content.FileProvider;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import app.download.ServerConfig;
import app.download.UiState;
import app.main.player.UserSession;

/**
 * Starts the stand-in API server for each test and points the app's setting at it, as the start
 * command does; resets the app's process-wide state that outlives one test in the same JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // frames run only as the clock is advanced, so endless animations (the loading spinner) end
        ShadowChoreographer.setPaused(true);
        server = ApiServer.start(0);
        // These properties can only be set after start, since baseUrl and publicKey are read from
        // the running server.
        System.setProperty(ServerConfig.BASE_URL_PROPERTY, server.baseUrl);
        System.setProperty(ServerConfig.PUBLIC_KEY_PROPERTY, server.publicKey);
        // Clears the "ended" token that stopServer left behind, so each test begins with an empty
        // token.
        UserSession.getInstance().token = "";
        UiState.currentDialog = null;
        UiState.timers.clear();
        // FileProvider keeps each authority's roots, made from an earlier test's data folder
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void stopServer() throws InterruptedException {
        // requests still waiting for a token (HttpUtils tries them again every second) go now, to
        // the stopped server, so that none of them reaches the next test's server
        server.stop();
        UserSession.getInstance().token = "ended";
        // Sleeping 1100 ms, just over the one-second retry interval, lets every released request
        // make its last try. Idling the looper then runs their callbacks in this test rather than
        // the next one.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (advancing its clock in small steps) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is 10 s of wall-clock time, because the HTTP threads run in real time while
        // the looper's clock moves only through idleFor.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            // Each pass runs the looper tasks due in the next 50 ms. It then sleeps 20 ms of real
            // time so that worker threads can post their results before the condition is checked
            // again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Advances the main looper's clock in 50 ms steps, so that chains of delayed tasks run. */
    protected static void idle(long millis) {
        for (long done = 0; done < millis; done += 50) {
            // The last step is shortened: idle(120) advances 50, 50, then 20 ms. A millis of 0 or
            // less advances nothing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, millis - done)));
        }
    }
}
