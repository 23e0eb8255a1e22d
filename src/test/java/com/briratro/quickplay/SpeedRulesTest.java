/*
 * Checks the app's speed-up callbacks directly, without any taps: choosing the fastest node,
 * gathering ping probes, counting failed network checks in PingTask, and the branches of the
 * node-list answer. Every callback reports into the shared reported list, either through
 * reported::add or through the lambdas in nodeList, so each test asserts on what landed there and
 * in which order. The PingTask and node-list tests use the base class's server. The node-list test
 * opens the speed tab first so that page and main exist.
 */
package com.briratro.quickplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import apiserver.SpeedActions;
import app.download.HttpUtils;
import app.download.UiState;
import app.install.home.FastestNodeCallback;
import app.install.home.NodeListCallback;
import app.install.home.PingCallback;
import app.install.home.PingTask;
import app.install.home.PlayerView;
import app.main.player.UserSession;
import app.player.VipManager;
import kotlin.Unit;
import kotlin.jvm.internal.Ref;

public class SpeedRulesTest extends SpeedTestBase {
    /**
     * Matched character for character by dialogSaying, so it must equal the text the app shows on
     * its members-only dialog.
     */
    private static final String VIP_OFFER = "加速功能仅限会员使用，登录即可免费领取3天会员。";
    /**
     * Outcomes in the order the callbacks reported them; JUnit builds a new instance per test, and
     * nodeList also clears it before each request.
     */
    private final List<Object> reported = new ArrayList<>();

    @Test
    public void fastestNodeTakesTheQuickestPortElseTheDefault() {
        // 7000 is the fallback port: each onResult reports exactly one port, either the chosen
        // node's or this one.
        FastestNodeCallback fastest = new FastestNodeCallback(7000, reported::add);
        // Times 30, 10, 10 and 50: the lowest, 10, is shared by 8002 and 8003, and 8003 is the one
        // reported.
        fastest.onResult(new ArrayList<>(Arrays.asList(new PlayerView.NiceNode(30, 8001),
                new PlayerView.NiceNode(10, 8002), new PlayerView.NiceNode(10, 8003), new PlayerView.NiceNode(50, 8004))));
        // No nodes at all, so the fallback 7000 is reported.
        fastest.onResult(new ArrayList<>());
        // A lone node with port 0 is not used either, so the fallback is reported again.
        fastest.onResult(new ArrayList<>(Collections.singletonList(new PlayerView.NiceNode(5, 0))));
        // of equal times the later port wins
        assertEquals(Arrays.asList(8003, 7000, 7000), reported);
    }

    @Test
    public void pingCallbackReportsOnceEveryProbeIsBack() {
        // Kotlin's Ref boxes stand for the variables the app's closure would capture; all three
        // probes share them, and remaining counts the probes still out.
        Ref.IntRef remaining = new Ref.IntRef();
        remaining.element = 3;
        Ref.ObjectRef<ArrayList<PlayerView.NiceNode>> results = new Ref.ObjectRef<>();
        results.element = new ArrayList<>();
        Ref.LongRef startTime = new Ref.LongRef();
        startTime.element = System.currentTimeMillis();
        probe(remaining, results, startTime, 8001).onSuccess("ok");
        // A failed probe still counts down, to 1 here, but adds no node.
        probe(remaining, results, startTime, 8002).onError(503, new Exception());
        // Nothing is reported while any probe is still out.
        assertTrue(reported.isEmpty());
        // The last answer brings remaining to 0 and reports exactly once.
        probe(remaining, results, startTime, 8003).onSuccess("ok");
        assertEquals(1, reported.size());
        List<Integer> ports = new ArrayList<>();
        for (PlayerView.NiceNode node : results.element) {
            ports.add(node.port);
        }
        assertEquals(Arrays.asList(8001, 8003), ports);
    }

    @Test
    public void pingTaskFailsFromTheFifthFailureUnlessOneGotThrough() {
        PlayerView page = new PlayerView();
        page.state = PlayerView.PlayerState.RUNNING;
        // One-element arrays serve as counters the lambdas can change; forcedHttpStatus 503 makes
        // every check fail.
        int[] failed = {0};
        int[] through = {0};
        server.forcedHttpStatus = 503;
        Ref.IntRef counter = new Ref.IntRef();
        PingTask task = new PingTask(page, 1, new ArrayList<>(Collections.singletonList(server.baseUrl)), counter,
                new Ref.BooleanRef(), () -> failed[0]++, () -> through[0]++);
        // failed follows max(0, i - 4): runs 1 to 4 leave it at 0, run 5 makes it 1 and run 6
        // makes it 2, so the failure callback fires on every run from the fifth on.
        for (int i = 1; i <= 6; i++) {
            task.run();
            int checks = i;
            // run returns before its check is done; waiting for the counter to reach i keeps the
            // assertion after that check.
            waitFor(() -> counter.element == checks);
            assertEquals(Math.max(0, i - 4), failed[0]);
        }

        failed[0] = 0;
        // 0 lifts the forced status, so this task's first run gets through and sets flag.
        server.forcedHttpStatus = 0;
        Ref.IntRef counter2 = new Ref.IntRef();
        Ref.BooleanRef flag = new Ref.BooleanRef();
        PingTask lucky = new PingTask(page, 1, new ArrayList<>(Collections.singletonList(server.baseUrl)), counter2,
                flag, () -> failed[0]++, () -> through[0]++);
        lucky.run();
        waitFor(() -> flag.element);
        // Five failures after a success never call the failure callback, and through stays at the
        // single count from the first run.
        server.forcedHttpStatus = 503;
        for (int i = 1; i <= 5; i++) {
            lucky.run();
            int checks = i;
            waitFor(() -> counter2.element == checks);
        }
        assertEquals(0, failed[0]);
        assertEquals(1, through[0]);
    }

    @Test
    public void nodeListCallbackBranches() throws Exception {
        openSpeedTab();
        // A success must clear this earlier node config to the empty string.
        page.setNodeConfig("earlier");
        // An accepted area gives success, puts the server's alterId into UserSession and puts the
        // area's ports into UiState.jsonData.
        nodeList(new JSONObject().put("area", "香港"));
        assertEquals(Collections.singletonList("success"), reported);
        assertEquals(SpeedActions.of(server).alterId, UserSession.getInstance().alterId);
        assertEquals(SpeedActions.of(server).areas.get("香港").getJSONArray("ports").toString(), UiState.jsonData.getJSONArray("ports").toString());
        assertEquals("", page.getNodeConfig());

        // the server refuses a VIP area (the app's own list not loaded): fail first, then the dialog
        VipManager.getInstance().restrictedCountries = new org.json.JSONArray();
        // An empty list leaves it to the server to refuse the area.
        nodeList(new JSONObject().put("area", "日本"));
        assertEquals(Arrays.asList("fail, no dialog"), reported);
        // Dismissed, so the next refusal's check can only find a newly shown dialog.
        dialogSaying(VIP_OFFER).dismiss();

        // another refusal: fail only
        nodeList(new JSONObject());
        assertEquals(Arrays.asList("fail, no dialog"), reported);
        // This refusal brings no second dialog.
        assertNull(dialogSaying(VIP_OFFER));

        // no answer
        server.forcedHttpStatus = 500;
        // A forced 500 still ends in the fail callback, once.
        nodeList(new JSONObject().put("area", "香港"));
        assertEquals(Arrays.asList("fail, no dialog"), reported);
    }

    private PingCallback probe(Ref.IntRef remaining, Ref.ObjectRef<?> results, Ref.LongRef startTime, int port) {
        return new PingCallback("127.0.0.1", new Ref.ObjectRef<>(), remaining, reported::add, results, startTime, port);
    }

    /** Asks for a node list with the app's callback; waits for its one outcome. */
    private void nodeList(JSONObject params) {
        // Cleared first so the wait below sees only this request's outcome.
        reported.clear();
        HttpUtils.request(main, "POST", "nodelist", params, new NodeListCallback(page, () -> {
            // Looks for the dialog at the moment of failure, which is how the tests tell whether
            // the dialog came before or after the callback.
            reported.add(dialogSaying(VIP_OFFER) != null ? "fail, dialog" : "fail, no dialog");
            return Unit.INSTANCE;
        }, () -> {
            reported.add("success");
            return Unit.INSTANCE;
        }));
        waitFor(() -> !reported.isEmpty());
        // A further 100 ms lets a dialog shown after the callback appear before the caller checks
        // for it.
        idle(100);
    }
}
