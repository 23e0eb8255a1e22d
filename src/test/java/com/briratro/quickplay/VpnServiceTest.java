/*
 * Exercises MyVpnService: the interface it builds through the shadowed VpnService.Builder, the
 * connection settings it hands to Acore, the relay address it picks for each protocol, and its
 * answers to the start_vpn, state_vpn and stop_vpn broadcasts. The first test goes through the
 * tab. The others start the service directly with intent(), a made-up node and turn info, and end
 * it with stopVpn or a broadcast. Assertions read Acore's static fields, which resetSpeedState
 * clears before each test.
 */
package com.briratro.quickplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

import acore.Acore;
import apiserver.SpeedActions;
import apphost.ShadowVpnBuilder;
import app.download.DeviceInfo;
import app.install.home.PlayerView;
import com.briratro.quickplay.service.MyVpnService;

public class VpnServiceTest extends SpeedTestBase {
    @Test
    public void serviceBuildsTheInterfaceStartsTheCoreAndStopsOnRevoke() throws Exception {
        openSpeedTab();
        SpeedActions speed = SpeedActions.of(server);
        // Area 0 is the first in the spinner.
        start(0);
        MyVpnService service = run(answerConsent(Activity.RESULT_OK));
        waitFor(() -> page.state == PlayerView.PlayerState.RUNNING);

        // The shadow keeps the last Builder that established an interface, along with its
        // addresses, routes, DNS servers, MTU and session name.
        ShadowVpnBuilder vpn = ShadowVpnBuilder.established;
        assertEquals(Collections.singletonList("10.233.233.233/30"), vpn.addresses);
        assertEquals(Collections.singletonList("0.0.0.0/0"), vpn.routes);
        assertEquals(Collections.singletonList("223.5.5.5"), vpn.dnsServers);
        assertEquals(1500, vpn.mtu);
        assertEquals("快玩加速", vpn.session);
        // The core gets the interface's file descriptor.
        assertEquals(service.vpnInterface.getFd(), Acore.fd);
        // hk-1 is a "ts" node: reached through the relay of turnInfo
        assertEquals("127.0.0.1", Acore.connectInfo.host);
        assertEquals(speed.turnInfo.getInt("port"), Acore.connectInfo.port);
        assertEquals("ts", Acore.connectInfo.protocol);
        assertEquals("hk1-ts.node.quickplay.example", Acore.connectInfo.serverName);
        // Compared as JSON arrays so that both the order and the content of the whitelist count.
        assertEquals(speed.proxyWhiteList.toString(), new JSONArray(Acore.domains).toString());
        assertTrue(Acore.proxyWhite);
        assertTrue(Acore.gip);
        assertEquals(speed.alterId, Acore.params.alterId);
        assertEquals(new DeviceInfo().getUserId(main), Acore.params.uid);
        // The first vpn_started names the node and protocol it connected with.
        Intent started = broadcasts("vpn_started").get(0);
        assertEquals("hk-1", started.getStringExtra("connNodeId"));
        assertEquals("ts", started.getStringExtra("protocal"));

        // Revoking makes the service stop itself.
        service.onRevoke();
        assertTrue(shadowOf(service).isStoppedBySelf());
        service.onDestroy(); // the host's part: a service that stopped itself is destroyed
        idle(100);
        // After destruction there is one vpn_stopped, Acore is stopped with its descriptor at -1,
        // the interface is released, the page is at STOP and the server's session is gone.
        assertEquals(1, broadcasts("vpn_stopped").size());
        assertFalse(Acore.running);
        assertEquals(-1, Acore.fd);
        assertNull(service.vpnInterface);
        assertEquals(PlayerView.PlayerState.STOP, page.state);
        waitFor(() -> speed.sessions.isEmpty());
    }

    @Test
    public void relayOfTurnInfoReplacesTheNodesAddressForTsAndTOnly() throws Exception {
        JSONObject relay = new JSONObject().put("server", "127.0.0.1").put("port", 7001);
        assertConnectsTo("t", relay, "127.0.0.1", 7001);
        assertConnectsTo("ts", new JSONObject().put("server", "127.0.0.1"), "127.0.0.1", 7000);
        assertConnectsTo("v", relay, "localhost", 7000);
    }

    @Test
    public void controlReceiverAnswersStateAndStops() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Started directly with a made-up v node, without going through the tab.
        MyVpnService service = run(intent("v", new JSONObject()));
        waitFor(() -> service.running);
        // Earlier vpn_started broadcasts are counted so that only new ones are compared.
        int started = broadcasts("vpn_started").size();

        // setPackage aims the broadcast at the app itself, where the service's receiver listens.
        app.sendBroadcast(new Intent("start_vpn").setPackage(app.getPackageName()));
        app.sendBroadcast(new Intent("state_vpn").setPackage(app.getPackageName()));
        idle(100);
        assertTrue(service.running);
        // Together the two broadcasts add exactly one vpn_started, which carries no node id, and
        // the service keeps running.
        assertEquals(started + 1, broadcasts("vpn_started").size());
        assertFalse(broadcasts("vpn_started").get(started).hasExtra("connNodeId"));

        // stop_vpn tears down the interface and the core, sends one vpn_stopped and stops the
        // service.
        app.sendBroadcast(new Intent("stop_vpn").setPackage(app.getPackageName()));
        idle(100);
        assertFalse(service.running);
        assertFalse(Acore.running);
        assertNull(service.vpnInterface);
        assertEquals(1, broadcasts("vpn_stopped").size());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Once the service has stopped, a state query adds no vpn_started.
        app.sendBroadcast(new Intent("state_vpn").setPackage(app.getPackageName()));
        idle(100);
        assertEquals(started + 1, broadcasts("vpn_started").size());
    }

    @Test
    public void belowAndroid13AnotherAppsStopIsIgnoredAndTheAppsOwnStops() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // S_V2 is the level just below Android 13; the field is restored in finally so later tests
        // see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            MyVpnService service = run(intent("v", new JSONObject()));
            waitFor(() -> service.running);
            Context app = RuntimeEnvironment.getApplication();
            PackageInfo other = new PackageInfo();
            other.packageName = "com.example.other";
            shadowOf(app.getPackageManager()).installPackage(other);
            Intent stop = new Intent("stop_vpn").setPackage(app.getPackageName());
            // Sent from another installed package's context, this stop is ignored.
            app.createPackageContext(other.packageName, 0).sendBroadcast(stop);
            idle(100);
            assertTrue(service.running);
            // The same intent sent by the app itself stops the service.
            app.sendBroadcast(stop);
            idle(100);
            assertFalse(service.running);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    private void assertConnectsTo(String protocol, JSONObject turnInfo, String host, long port) throws Exception {
        // stopVpn at the end leaves the core free for the next call.
        MyVpnService service = run(intent(protocol, turnInfo));
        waitFor(() -> service.running);
        assertEquals(host, Acore.connectInfo.host);
        assertEquals(port, Acore.connectInfo.port);
        // The server name is the host, a hyphen, the protocol, a dot and the domain: for t, that
        // gives n1-t.example.
        assertEquals("n1-" + protocol + ".example", Acore.connectInfo.serverName);
        service.stopVpn();
    }

    private static Intent intent(String protocol, JSONObject turnInfo) throws Exception {
        // A node shaped like the ones the page sends, with the key protocal and port 7000; alterid
        // goes as a long, like the page's intent.
        JSONObject node = new JSONObject().put("node_id", "n1").put("protocal", protocol).put("port", 7000)
                .put("server", "localhost").put("host", "n1").put("domain", "example");
        return new Intent(RuntimeEnvironment.getApplication(), MyVpnService.class)
                .putExtra("uid", "u1").putExtra("alterid", 8L)
                .putExtra("proxyWhiteList", new JSONArray(Arrays.asList("example.com")).toString())
                .putExtra("turnInfo", turnInfo.toString()).putExtra("node", node.toString());
    }
}
