/*
 * Tests of how HttpUtils handles replies, failures, retries and a missing token, each run after a
 * real login against the test server. The callback writes into one-element arrays, because the
 * anonymous class can only change the contents of final fields; Integer.MIN_VALUE and null mean no
 * call yet, and tests poll them with waitFor. Failures that show a tip are read through tip and
 * tipText, which reduce the dialog to its message and button text.
 */
package com.briratro.quickplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import apiserver.ApiServer;
import app.download.HttpUtils;
import app.download.ServerConfig;
import app.main.player.UserSession;

/** The rules of the app's side of the protocol (HttpUtils, ResponseHandler, RetryCallback). */
public class ProtocolTest extends AppTestBase {
    private Activity activity;
    /**
     * Integer.MIN_VALUE means onError has not been called; tests set it back before each new
     * request.
     */
    private final int[] error = {Integer.MIN_VALUE};
    private final String[] success = {null};
    private final HttpUtils.SuccessCallback callback = new HttpUtils.SuccessCallback() {
        @Override
        public void onError(int code, Exception e) {
            error[0] = code;
        }

        @Override
        public void onSuccess(String result) {
            success[0] = result;
        }
    };

    @Before
    public void loggedIn() {
        // A SplashActivity serves only as the activity the requests and their tips are tied to.
        activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        HttpUtils.login(activity);
        waitFor(() -> !UserSession.getInstance().token.isEmpty());
    }

    private void request(String action) {
        HttpUtils.request(activity, "POST", action, new JSONObject(), callback);
    }

    private static Dialog tip() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // Only the newest dialog counts, and only while showing and holding the message view the
        // tips use.
        return latest != null && latest.isShowing() && latest.findViewById(R.id.tv_AlertDialogMessage) != null ? latest : null;
    }

    private static String tipText(Dialog tip) {
        // Joins the message and the positive button's text with | so one comparison checks both.
        return ((TextView) tip.findViewById(R.id.tv_AlertDialogMessage)).getText() + "|"
                + ((Button) tip.findViewById(R.id.b_dialogPositive)).getText();
    }

    @Test
    public void replyWithoutCodeOrUnparsableIsAnErrorWithATip() {
        String network = activity.getString(R.string.check_your_network);
        String ok = activity.getString(R.string.tip_ok);
        // A reply that parses but has no code gives -2 and the network tip; one that does not
        // parse at all gives -1 and never reaches onSuccess.
        server.serveFile("nocode", "{\"msg\":\"x\"}".getBytes(StandardCharsets.UTF_8));
        request("nocode");
        waitFor(() -> error[0] != Integer.MIN_VALUE);
        assertEquals(-2, error[0]);
        assertEquals(network + "|" + ok, tipText(tip()));

        error[0] = Integer.MIN_VALUE;
        server.serveFile("garbled", "<html>".getBytes(StandardCharsets.UTF_8));
        request("garbled");
        waitFor(() -> error[0] != Integer.MIN_VALUE);
        assertEquals(-1, error[0]);
        assertNull(success[0]);
    }

    @Test
    public void non200RepliesShowTheirNtype() {
        for (int ntype = 1; ntype <= 4; ntype++) {
            final int type = ntype;
            // Each action fails with HTTP 500 and ntype 1 to 4, carrying its own message text.
            server.register("fail" + ntype, request -> {
                throw new ApiServer.Fail(500, type, "失败" + type);
            });
        }
        request("fail1");
        // ntype 1 shows its message as a toast and still delivers the reply to onSuccess.
        waitFor(() -> success[0] != null);
        assertTrue(ShadowToast.showedToast("失败1"));

        request("fail2");
        waitFor(() -> tip() != null && tipText(tip()).startsWith("失败2"));
        assertEquals("失败2|" + activity.getString(R.string.tip_ok), tipText(tip()));
        // Closes the ntype 2 tip so the next tip is the newest dialog.
        tip().findViewById(R.id.b_dialogPositive).performClick();

        // ntype 3: try again runs the login again
        request("fail3");
        waitFor(() -> tip() != null && tipText(tip()).startsWith("失败3"));
        assertEquals("失败3|" + activity.getString(R.string.try_again), tipText(tip()));
        String token = UserSession.getInstance().token;
        tip().findViewById(R.id.b_dialogPositive).performClick();
        waitFor(() -> !UserSession.getInstance().token.equals(token));

        // ntype 4 shows nothing; the caller still gets the reply with its code
        success[0] = null;
        Dialog before = ShadowDialog.getLatestDialog();
        request("fail4");
        waitFor(() -> success[0] != null);
        assertTrue(success[0].contains("\"code\":500"));
        // The newest dialog is unchanged, so ntype 4 opened none.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void requestWithRetryTriesSilentlyThenAsAPlainRequest() {
        AtomicInteger calls = new AtomicInteger();
        // Fails on calls 1 and 2 and answers on call 3, so a count of 3 gives two silent failures
        // and then a success.
        server.register("flaky", request -> {
            if (calls.incrementAndGet() < 3) {
                throw new ApiServer.Fail(500, 2, "busy");
            }
            return new JSONObject().put("calls", calls.get());
        });
        HttpUtils.requestWithRetry(activity, "POST", "flaky", new JSONObject(), callback, 3);
        waitFor(() -> success[0] != null);
        assertEquals(3, calls.get());
        assertTrue(success[0].contains("\"calls\":3"));

        // failing every time: two silent attempts, then a plain request whose failure shows its tip
        server.register("down", request -> {
            calls.incrementAndGet();
            throw new ApiServer.Fail(500, 2, "down");
        });
        calls.set(0);
        success[0] = null;
        HttpUtils.requestWithRetry(activity, "POST", "down", new JSONObject(), callback, 3);
        waitFor(() -> tip() != null && tipText(tip()).startsWith("down"));
        assertEquals(3, calls.get());
    }

    @Test
    public void aReplyBodyThatBreaksOffIsAnError() throws Exception {
        // Port 0 takes any free port; a backlog of 1 is enough for the one connection.
        try (ServerSocket broken = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = broken.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    long length = 0;
                    // Reads the request headers up to the blank line, noting Content-Length; 15 is
                    // the length of "content-length:".
                    for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
                        length = line.toLowerCase().startsWith("content-length:") ? Long.parseLong(line.substring(15).trim()) : length;
                    }
                    // Skips the request body so the reply is written only after the whole request
                    // was read.
                    in.skip(length);
                    // a chunk, then the connection ends where the next chunk should be
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n1\r\n{\r\n".getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
            // Points HttpUtils at this socket instead of the test server.
            System.setProperty(ServerConfig.BASE_URL_PROPERTY, "http://127.0.0.1:" + broken.getLocalPort() + "/");
            request("broken");
            waitFor(() -> error[0] != Integer.MIN_VALUE);
            // A chunked body cut off after its first chunk ends in onError with code 0.
            assertEquals(0, error[0]);
        }
    }

    @Test
    public void requestWaitsForAToken() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        server.register("later", request -> new JSONObject().put("n", calls.incrementAndGet()));
        String token = UserSession.getInstance().token;
        UserSession.getInstance().token = "";
        // With an empty token the request returns "" at once and no call reaches the server in the
        // 1.5 seconds that follow.
        assertEquals("", HttpUtils.request(activity, "POST", "later", new JSONObject(), callback));
        Thread.sleep(1500);
        assertEquals(0, calls.get());
        UserSession.getInstance().token = token;
        // Restoring the token lets the waiting request go out exactly once.
        waitFor(() -> success[0] != null);
        assertEquals(1, calls.get());
    }
}
