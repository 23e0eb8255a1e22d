// Part of the API server stand-in (see ApiServer): the home tab's requests. updateinfo answers the
// state of the five Google components against the versions the app reports, checkupdate the app's
// own release, getbuguinfo the bugu download; the APK files they name are served from each mirror
// in download_url (3 KB text files naming their package and version, which the start command's
// package installer reads).
package apiserver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HomeActions {
    /** One component the server offers: its package, its current version and the file of it. */
    public static final class Component {
        public final String packageName;
        public String version;
        /** Installed versions that can't be updated in place: the app must remove them first (state 3). */
        public final Set<String> incompatible = new HashSet<>();

        Component(String packageName, String version) {
            this.packageName = packageName;
            this.version = version;
        }
    }

    /** The components by the keys the app reports them under. */
    public final Map<String, Component> components = new LinkedHashMap<>();
    /** The newest Android major version the components support; a newer device gets is_warning 1. */
    public int newestAndroid = 15;
    /** The app's latest release: version, notes, and whether it must be installed. */
    public String appVersion = "1.0";
    public String appNotes = "1. 修复已知问题\\n2. 提升下载速度";
    public int appForced = 0;
    /** Where the bugu app is downloaded from ("" when the server has no address for it). */
    public String buguPath = "bugu/bugu.apk";

    /** The size of each file the mirrors serve. */
    private static final int FILE_SIZE = 3000;
    private final ApiServer server;
    private final String[] mirrors = {"dl/", "dl2/"};
    private final Set<String> published = new HashSet<>();

    private HomeActions(ApiServer server) {
        this.server = server;
        components.put("GoogleServerFrame", new Component("com.google.android.gsf", "10"));
        components.put("GooglePlayService", new Component("com.google.android.gms", "24.1"));
        components.put("GooglePlayStore", new Component("com.android.vending", "40.2"));
        components.put("GoogleAccountManager", new Component("com.google.android.gsf.login", "10"));
        components.put("GooglePlayGames", new Component("com.google.android.play.games", "2024.1"));
    }

    static void register(ApiServer server) {
        HomeActions home = new HomeActions(server);
        server.home = home;
        server.register("updateinfo", request -> {
            JSONObject installed = new JSONObject(request.params.optString("client_ver", "{}"));
            JSONObject versions = new JSONObject();
            for (Map.Entry<String, Component> entry : home.components.entrySet()) {
                Component component = entry.getValue();
                String have = installed.optString(entry.getKey(), null);
                int state = have == null ? 2 : component.incompatible.contains(have) ? 3
                        : compare(have, component.version) >= 0 ? 1 : 2;
                versions.put(entry.getKey(), new JSONObject().put("state", state)
                        .put("down_path", home.publish("google/" + entry.getKey() + "-" + component.version + ".apk",
                                component.packageName, component.version)));
            }
            String android = request.params.optString("", "0");
            JSONArray urls = new JSONArray();
            for (String mirror : home.mirrors) {
                urls.put(server.baseUrl + mirror);
            }
            return new JSONObject().put("", versions)
                    .put("is_warning", compare(android, String.valueOf(home.newestAndroid + 1)) >= 0 ? 1 : 0)
                    .put("download_url", urls);
        });
        server.register("checkupdate", request -> {
            JSONObject answer = new JSONObject();
            if (compare(home.appVersion, request.params.optString("apk_ver", "0")) > 0) {
                String path = home.publish("app/quickplay-" + home.appVersion + ".apk", "com.briratro.quickplay", home.appVersion);
                answer.put("ver_num", home.appVersion).put("ver_msg", home.appNotes)
                        .put("apk_size", String.format(Locale.ROOT, "%.1fKB", FILE_SIZE / 1024.0))
                        .put("down_path", path).put("is_force_update", home.appForced);
            }
            return answer;
        });
        server.register("getbuguinfo", request -> new JSONObject().put("download_path",
                home.buguPath.isEmpty() ? "" : home.publish(home.buguPath, "com.bugu.app", "1.0")));
    }

    /** Serves the file on every mirror the first time it is named; returns the path. */
    private synchronized String publish(String path, String packageName, String version) {
        if (published.add(path)) {
            for (String mirror : mirrors) {
                server.serveFile(mirror + path, fileBytes(packageName, version, FILE_SIZE));
            }
        }
        return path;
    }

    /** A file of the given size naming its package and version (what the host's installer reads). */
    static byte[] fileBytes(String packageName, String version, int size) {
        byte[] file = new byte[size];
        Arrays.fill(file, (byte) '#');
        byte[] head = ("package=" + packageName + "\nversion=" + version + "\n").getBytes(StandardCharsets.UTF_8);
        System.arraycopy(head, 0, file, 0, head.length);
        return file;
    }

    /** Compares dotted version numbers part by part. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    private static long parse(String part) {
        try {
            return Long.parseLong(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
