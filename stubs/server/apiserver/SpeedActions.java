// Part of the API server stand-in (see ApiServer): the speed-up. The node table (each area's nodes,
// all on 127.0.0.1, and the ports they answer probes on), the connect data a speed-up needs, each
// device's speed-up session. (The bugu download both tabs offer is HomeActions'.) The nodes' probe ports
// are small HTTP listeners of this stand-in: two answer every probe, one refuses it (503, busy).
package apiserver;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds a fixed node table for each ApiServer and registers three actions on it. The node list
 * returns an area's nodes, ports and alter id, or empty arrays for an unknown area. The speed-up
 * searches every area for the node id, runs the VIP check and records the device's session.
 * Closing drops that session. The probe listeners start on the first construction and are shared
 * by every server in the process. `of` returns null for a server until `register` has run for it.
 */
public final class SpeedActions {
    /** The action names the app's speed-up tab (PlayerView) sends. */
    static final String NODE_LIST = "nodelist";
    static final String SPEED_UP = "speedup";

    private static final Map<ApiServer, SpeedActions> all = Collections.synchronizedMap(new WeakHashMap<>());
    /** The nodes' listeners, shared by every server in this process: two answer, one is busy. */
    private static int[] probes;

    /** Area -> {nodes: [...], ports: [...]}; an area not listed has no nodes. */
    public final Map<String, JSONObject> areas = new LinkedHashMap<>();
    /** The relay that "ts" and "t" nodes are reached through. */
    public final JSONObject turnInfo;
    /** The domains the speed-up carries. */
    public final JSONArray proxyWhiteList = new JSONArray()
            .put("google.com").put("googleapis.com").put("gstatic.com").put("googleusercontent.com");
    /** Sent with the node list; the tunnel core's alter id. */
    public long alterId = 64;
    /** The third-party app the running speed-up offers, served as a file naming its package and version. */
    public final JSONObject app;
    /** Device id -> its open session {node_id, port, since}. */
    public final Map<String, JSONObject> sessions = new HashMap<>();
    public final int answeringPort;
    public final int otherAnsweringPort;
    public final int busyPort;

    private SpeedActions(ApiServer server) throws Exception {
        int[] ports = probePorts();
        answeringPort = ports[0];
        otherAnsweringPort = ports[1];
        busyPort = ports[2];
        areas.put("香港", area(node("hk-1", "hk1", "ts", answeringPort), otherAnsweringPort, busyPort));
        areas.put("台湾", area(node("tw-1", "tw1", "v", answeringPort), busyPort));
        areas.put("日本", area(node("jp-1", "jp1", "t", otherAnsweringPort), answeringPort, otherAnsweringPort));
        areas.put("美国", area(node("us-1", "us1", "v", answeringPort), otherAnsweringPort));
        turnInfo = new JSONObject().put("server", "127.0.0.1").put("port", answeringPort);
        byte[] apk = HomeActions.fileBytes("com.example.speedgame", "1.0", 48 * 1024);
        server.serveFile("files/speedgame.apk", apk);
        app = new JSONObject().put("name", "示例游戏").put("package", "com.example.speedgame")
                .put("icon", "speed_app_logo").put("size", apk.length / 1024 + "KB")
                .put("download_path", server.baseUrl + "files/speedgame.apk");
    }

    /** This server's speed-up state. */
    public static SpeedActions of(ApiServer server) {
        return all.get(server);
    }

    static void register(ApiServer server) throws Exception {
        SpeedActions speed = new SpeedActions(server);
        all.put(server, speed);
        server.register(NODE_LIST, request -> {
            String area = request.params.getString("area");
            speed.checkVip(server, request.device, area, 0);
            JSONObject table = speed.areas.get(area);
            return new JSONObject()
                    .put("nodes", table == null ? new JSONArray() : table.getJSONArray("nodes"))
                    .put("ports", table == null ? new JSONArray() : table.getJSONArray("ports"))
                    .put("alterid", speed.alterId);
        });
        server.register(SPEED_UP, request -> {
            String nodeId = request.params.getString("node_id");
            for (Map.Entry<String, JSONObject> area : speed.areas.entrySet()) {
                JSONArray nodes = area.getValue().getJSONArray("nodes");
                for (int i = 0; i < nodes.length(); i++) {
                    if (nodes.getJSONObject(i).getString("node_id").equals(nodeId)) {
                        speed.checkVip(server, request.device, area.getKey(), 1);
                        speed.sessions.put(request.device.id, new JSONObject().put("node_id", nodeId)
                                .put("port", request.params.getInt("port")).put("since", System.currentTimeMillis() / 1000));
                        return new JSONObject().put("turnInfo", speed.turnInfo)
                                .put("proxyWhiteList", speed.proxyWhiteList).put("app", speed.app);
                    }
                }
            }
            throw new ApiServer.Fail(400, 1, "节点不存在");
        });
        server.register("closeconn", request -> {
            speed.sessions.remove(request.device.id);
            return null;
        });
    }

    /** A VIP area's nodes are refused (10105) to an account that isn't VIP. */
    private void checkVip(ApiServer server, ApiServer.Device device, String area, int ntype) throws ApiServer.Fail {
        for (int i = 0; i < server.vipAreas.length(); i++) {
            if (server.vipAreas.optString(i).equals(area) && !device.account.isVip()) {
                throw new ApiServer.Fail(10105, ntype, "该地区仅限会员加速");
            }
        }
    }

    private static JSONObject node(String id, String host, String protocol, int port) throws Exception {
        return new JSONObject().put("node_id", id).put("server", "127.0.0.1").put("port", port)
                .put("protocal", protocol).put("host", host).put("domain", "node.quickplay.example");
    }

    private static JSONObject area(JSONObject node, int... probePorts) throws Exception {
        JSONArray ports = new JSONArray();
        for (int port : probePorts) {
            ports.put(port);
        }
        return new JSONObject().put("nodes", new JSONArray().put(node)).put("ports", ports);
    }

    private static synchronized int[] probePorts() throws Exception {
        if (probes == null) {
            probes = new int[]{listen(200), listen(200), listen(503)};
        }
        return probes;
    }

    /** A node's listener on 127.0.0.1 answering every request with the status. */
    private static int listen(int status) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "probe-port");
            thread.setDaemon(true);
            return thread;
        }));
        http.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] body = (status == 200 ? "ok" : "busy").getBytes();
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        return http.getAddress().getPort();
    }
}
