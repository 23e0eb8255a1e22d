/*
 * Runs a VPN that routes all IPv4 traffic through a tunnel handed to the Acore core.
 * onStartCommand reads node, relay, whitelist and user extras, then a worker thread establishes
 * the tunnel, configures and starts the core, sets running and broadcasts vpn_started. A receiver
 * registered in onCreate handles stop_vpn and state_vpn. stopVpn, reached from that receiver or
 * from onRevoke, closes the tunnel, stops the core and broadcasts vpn_stopped.
 */
package com.briratro.quickplay.service;

import acore.Acore;
import acore.AndroidSupport;
import acore.ConnectConfig;
import acore.CoreServerParams;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.briratro.quickplay.R;

import org.json.JSONArray;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class MyVpnService extends VpnService {

    /**
     * Written by the worker thread in onStartCommand; stopVpn closes it and sets it back to null.
     */
    public ParcelFileDescriptor vpnInterface;
    public final VpnControlReceiver controlReceiver = new VpnControlReceiver();
    /**
     * Set true only after Acore.start returns and false at the start of stopVpn; the state_vpn
     * reply depends on it.
     */
    public boolean running;

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            final String uid = intent != null ? intent.getStringExtra("uid") : null;
            final long alterId = intent.getLongExtra("alterid", 0);
            // The JSON extras are parsed on the calling thread, so malformed JSON makes
            // onStartCommand itself throw, through sneakyThrow.
            final JSONArray proxyWhiteListObj = new JSONArray(intent.getStringExtra("proxyWhiteList"));
            final JSONObject turnInfoObj = new JSONObject(intent.getStringExtra("turnInfo"));
            final JSONObject nodeObj = new JSONObject(intent.getStringExtra("node"));

            final String nodeId = nodeObj.has("node_id") ? nodeObj.getString("node_id") : "";
            final String protocol = nodeObj.has("protocal") ? nodeObj.getString("protocal") : "";
            String portValue = nodeObj.has("port") ? nodeObj.getString("port") : "";
            String host = nodeObj.has("server") ? nodeObj.getString("server") : "";
            // A missing node key counts as an empty string: host "a", protocol "ts" and domain
            // "b.com" give "a-ts.b.com", and with all three missing it is "-.".
            final String domain = (nodeObj.has("host") ? nodeObj.getString("host") : "") + "-" + protocol + "." + (nodeObj.has("domain") ? nodeObj.getString("domain") : "");

            // For the "ts" and "t" protocols the relay server and port from turnInfo replace the
            // node's own, each only when present.
            if ("ts".equals(protocol) || "t".equals(protocol)) {
                if (turnInfoObj.has("server")) {
                    host = turnInfoObj.getString("server");
                }
                if (turnInfoObj.has("port")) {
                    portValue = turnInfoObj.getString("port");
                }
            }
            final String port = portValue;
            final String server = host;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Builder builder = new Builder()
                                .setSession(getString(R.string.app_name))
                                .setMtu(1500)
                                .addAddress("10.233.233.233", 30)
                                .addRoute("0.0.0.0", 0)
                                .addDnsServer("223.5.5.5");
                        // Kept in a field so stopVpn can close it later. A second start replaces
                        // the tunnel, and the one it replaces is closed.
                        ParcelFileDescriptor previous = MyVpnService.this.vpnInterface;
                        MyVpnService.this.vpnInterface = builder.establish();
                        if (previous != null) {
                            previous.close();
                        }
                        // Lets the core call protect on its own sockets so its traffic to the
                        // server leaves outside the tunnel instead of looping back in.
                        SocketProtector protector = new SocketProtector(MyVpnService.this);
                        CoreServerParams coreServerParams = new CoreServerParams();
                        coreServerParams.setDNS("223.5.5.5");
                        coreServerParams.setUot(true);
                        coreServerParams.setAlterID(alterId);
                        coreServerParams.setUID(uid);

                        ConnectConfig connectConfig = new ConnectConfig();
                        // An empty or non-numeric port throws NumberFormatException here, ending
                        // this thread before the core starts.
                        connectConfig.setPort(Long.parseLong(port));
                        connectConfig.setHost(server);
                        connectConfig.setProtocol(protocol);
                        connectConfig.setServerName(domain);
                        Acore.setConnectInfo(connectConfig);

                        // Each whitelist entry goes to the core as a domain via its string form;
                        // whitelisting is enabled only when the list has entries.
                        for (int i = 0, j = proxyWhiteListObj.length(); i < j; i++) {
                            Acore.setDomain(proxyWhiteListObj.get(i).toString());
                        }

                        Acore.setFD(MyVpnService.this.vpnInterface.getFd());
                        Acore.setProxyWhite(proxyWhiteListObj.length() > 0);
                        Acore.setGIP(true);
                        Acore.start(coreServerParams, protector, null, null);
                        MyVpnService.this.running = true;
                        // setPackage limits delivery to this app; the extras carry the connected
                        // node id and protocol.
                        Intent stateIntent = new Intent("vpn_started");
                        stateIntent.setPackage(getPackageName());
                        stateIntent.putExtra("connNodeId", nodeId);
                        stateIntent.putExtra("protocal", protocol);
                        MyVpnService.this.sendBroadcast(stateIntent);
                    } catch (Exception e) {
                        throw sneakyThrow(e);
                    }
                }
            }).start();
            // Returns before the tunnel exists, as setup runs on the thread above;
            // START_NOT_STICKY means the system does not restart the service on its own after
            // killing it.
            return START_NOT_STICKY;
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Releases the tunnel before stopping the core, reports vpn_stopped to this app, then ends the
     * service.
     */
    public final void stopVpn() {
        try {
            this.running = false;
            ParcelFileDescriptor parcelFileDescriptor = this.vpnInterface;
            if (parcelFileDescriptor != null) {
                parcelFileDescriptor.close();
            }
            this.vpnInterface = null;
            Acore.stop();
            System.gc();
            sendBroadcast(new Intent("vpn_stopped").setPackage(getPackageName()));
            stopSelf();
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One receiver is registered once per action; the single unregisterReceiver in onDestroy
        // removes all three registrations.
        registerControlReceiver(new IntentFilter("stop_vpn"));
        registerControlReceiver(new IntentFilter("start_vpn"));
        registerControlReceiver(new IntentFilter("state_vpn"));
    }

    private void registerControlReceiver(IntentFilter filter) {
        // Other apps may not send these control actions: RECEIVER_NOT_EXPORTED from Android 13,
        // before that a signature permission that only this app holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(this.controlReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.controlReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.controlReceiver);
    }

    @Override
    public void onRevoke() {
        // Called when the system withdraws VPN permission, for example when another VPN starts;
        // shutdown then matches a stop request.
        super.onRevoke();
        stopVpn();
    }

    public static final void stopVpnForService(MyVpnService service) {
        service.stopVpn();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type only lets callers write throw sneakyThrow(e); no value
        // is ever returned.
        throw (T) thrown;
    }


    final class VpnControlReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent != null ? intent.getAction() : null;
            if (action == null) {
                return;
            }
            // start_vpn is only logged; the tunnel is set up only in onStartCommand.
            switch (action) {
                case "start_vpn":
                    Log.e("acore", "start vpn");
                    break;
                case "stop_vpn":
                    Log.e("acore", "stop receiver");
                    MyVpnService.stopVpnForService(MyVpnService.this);
                    break;
                case "state_vpn":
                    // Answered with a bare vpn_started, without the node extras, only while
                    // running; when stopped no reply is sent.
                    if (MyVpnService.this.running) {
                        MyVpnService.this.sendBroadcast(new Intent("vpn_started").setPackage(MyVpnService.this.getPackageName()));
                        return;
                    }
                    return;
            }
        }
    }

    /**
     * Bridges the core's protect callback to VpnService.protect, which keeps that socket out of
     * the tunnel and returns false if it fails.
     */
    public static final class SocketProtector implements AndroidSupport {


        public final VpnService service;

        @Override
        public boolean protect(long fd) {
            return this.service.protect((int) fd);
        }

        public SocketProtector(VpnService service) {
            super();
            this.service = service;
        }
    }
}
