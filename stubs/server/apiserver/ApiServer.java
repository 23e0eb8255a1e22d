// Stand-in for the app's API server (the real one can't be had): a small working replacement on
// 127.0.0.1. It makes its own RSA key pair, decrypts each request as the app's HttpUtils builds it,
// keeps its state in memory and answers in the form the app's ResponseHandler parses.
// Run: java apiserver.ApiServer [port]  (prints the base URL and the public key to set in the app).
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class ApiServer {
    /** One action of the API: answers the request's data, or throws Fail for a non-200 reply. */
    public interface Action {
        Object handle(Request request) throws Exception;
    }

    /** A non-200 reply: code, and data {ntype, msg}. */
    public static final class Fail extends Exception {
        public final int code;
        public final int ntype;

        public Fail(int code, int ntype, String msg) {
            super(msg);
            this.code = code;
            this.ntype = ntype;
        }
    }

    /** One decrypted request. device is null only for login. */
    public static final class Request {
        public final String action;
        public final JSONObject params;
        public final Device device;

        Request(String action, JSONObject params, Device device) {
            this.action = action;
            this.params = params;
            this.device = device;
        }
    }

    /** An account: a device's own guest account until a phone is bound, then the phone's member account. */
    public static final class Account {
        public String nick;
        public String phone;
        /** VIP end time in seconds; 0 when never VIP. */
        public long vipEnd;

        public boolean isVip() {
            return vipEnd > System.currentTimeMillis() / 1000;
        }
    }

    public static final class Device {
        public final String id;
        public String token;
        public long tokenExpiry;
        public Account account = new Account();
        public JSONObject info = new JSONObject();

        Device(String id) {
            this.id = id;
        }
    }

    private static final byte[] SEPARATOR = "#JANEDOE#".getBytes(StandardCharsets.UTF_8);

    public final String publicKey;
    public final String baseUrl;
    public final Map<String, Device> devices = new HashMap<>();
    public final Map<String, Account> accountsByPhone = new HashMap<>();
    private final Map<String, Action> actions = new HashMap<>();
    private final KeyPair keys;
    private final HttpServer http;

    /** Token lifetime in seconds, sent to the app as expire. */
    public int tokenSeconds = 7200;
    /** The session state sent at login as qd_swtich: 1 keeps the speed-up tab closed. */
    public int sessionState = 0;
    /** VIP days a phone binding gives, and days a watched ad gives (cfg_data). */
    public int bindVipDays = 3;
    public int shareVipDays = 1;
    /** SMS codes bindmobile issued, by phone number (what the user reads on the phone). */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** The SMS code countdown sent as cd_time, in seconds. */
    public int smsCountdownSeconds = 60;
    /** Areas whose nodes only VIP members may use (sent at login as vip_node). */
    public final org.json.JSONArray vipAreas = new org.json.JSONArray().put("日本").put("美国");
    /** When set, every request is answered with this HTTP status and no body. */
    public int forcedHttpStatus = 0;
    /** The home tab's state: components, app release, bugu download (HomeActions). */
    public HomeActions home;

    public ApiServer(int port) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        AccountActions.register(this);
        MemberActions.register(this);
        HomeActions.register(this);
        SpeedActions.register(this);
        FeedbackActions.register(this);
    }

    public static ApiServer start(int port) throws Exception {
        ApiServer server = new ApiServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public void register(String action, Action handler) {
        actions.put(action, handler);
    }

    /** Adds a path below the base URL whose GET answers with the given bytes (the files it serves). */
    public void serveFile(String path, byte[] content) {
        http.createContext("/" + path, exchange -> reply(exchange, 200, content));
    }

    public Device deviceByToken(String token) {
        for (Device device : devices.values()) {
            if (token != null && token.equals(device.token)) {
                return device;
            }
        }
        return null;
    }

    /** Issues a fresh token to the device. */
    public String newToken(Device device) {
        device.token = UUID.randomUUID().toString().replace("-", "");
        device.tokenExpiry = System.currentTimeMillis() + tokenSeconds * 1000L;
        return device.token;
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        if (forcedHttpStatus != 0) {
            reply(exchange, forcedHttpStatus, new byte[0]);
            return;
        }
        String action = exchange.getRequestURI().getPath().substring(1);
        JSONObject answer = new JSONObject();
        try {
            String aesKey = new String(rsaDecrypt(header(exchange, "secutirykey")), StandardCharsets.UTF_8);
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            if (!body.startsWith("data=")) {
                throw new Fail(400, 2, "请求格式错误");
            }
            String json = new String(aes(Cipher.DECRYPT_MODE, aesKey, Base64.getDecoder().decode(body.substring(5))), StandardCharsets.UTF_8);
            String md5 = new String(rsaDecrypt(header(exchange, "authencation")), StandardCharsets.UTF_8);
            if (!md5.equals(md5Hex(json))) {
                throw new Fail(400, 2, "请求校验失败");
            }
            answer = handle(action, new JSONObject(json), exchange.getRequestHeaders().getFirst("token"), aesKey);
        } catch (Fail fail) {
            answer = failure(fail);
        } catch (Exception e) {
            answer = failure(new Fail(400, 2, "请求无法解析"));
        }
        reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject handle(String action, JSONObject params, String token, String aesKey) throws Exception {
        Action handler = actions.get(action);
        if (handler == null) {
            throw new Fail(404, 2, "未知请求：" + action);
        }
        Device device = null;
        if (!action.equals("login")) {
            device = deviceByToken(token);
            if (device == null || device.tokenExpiry < System.currentTimeMillis()) {
                throw new Fail(401, 2, "登录已失效，请重新打开应用");
            }
        }
        Object data;
        try {
            data = handler.handle(new Request(action, params, device));
        } catch (Fail fail) {
            throw fail;
        } catch (Exception e) {
            throw new Fail(400, 2, "请求参数错误");
        }
        JSONObject answer = new JSONObject().put("code", 200).put("msg", "ok");
        if (data != null) {
            byte[] plain = data.toString().getBytes(StandardCharsets.UTF_8);
            answer.put("data", Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, aesKey, plain)));
        }
        return answer;
    }

    private static JSONObject failure(Fail fail) {
        try {
            return new JSONObject().put("code", fail.code).put("msg", fail.getMessage())
                    .put("data", new JSONObject().put("ntype", fail.ntype).put("msg", fail.getMessage()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String header(HttpExchange exchange, String name) throws Fail {
        String value = exchange.getRequestHeaders().getFirst(name);
        if (value == null) {
            throw new Fail(400, 2, "缺少请求头：" + name);
        }
        return value;
    }

    /** Undoes RsaCipher.rsaEncryptSegmented: 256-byte blocks joined by the separator. */
    private byte[] rsaDecrypt(String base64) throws Exception {
        byte[] all = Base64.getDecoder().decode(base64);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        for (int at = 0; at < all.length; at += 256 + SEPARATOR.length) {
            plain.write(cipher.doFinal(all, at, Math.min(256, all.length - at)));
        }
        return plain.toByteArray();
    }

    private static byte[] aes(int mode, String key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher.doFinal(data);
    }

    static String md5Hex(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("-D" + "quickplay.server.url=" + server.baseUrl);
        System.out.println("-D" + "quickplay.server.key=" + server.publicKey);
    }
}
