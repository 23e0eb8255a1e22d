/*
 * Lists five Google components in a fixed order and reports which of them are installed, with
 * their version names. getInstalledVersions keys versions by package name; getClientVersion maps
 * them back to component keys through keyOf and returns them as JSON text.
 */
package app.player;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The five Google components, by key and package name, and the versions installed of them.
 */
public final class ConfigHelper {
    private static final ConfigHelper instance = new ConfigHelper();
    /**
     * A LinkedHashMap keeps the order the constructor puts entries in, so lookups and keyOf's scan
     * follow it.
     */
    private final Map<String, String> packages = new LinkedHashMap<>();

    private ConfigHelper() {
        packages.put("GoogleServerFrame", "com.google.android.gsf");
        packages.put("GooglePlayService", "com.google.android.gms");
        packages.put("GooglePlayStore", "com.android.vending");
        packages.put("GoogleAccountManager", "com.google.android.gsf.login");
        packages.put("GooglePlayGames", "com.google.android.play.games");
    }

    public static ConfigHelper getInstance() {
        return instance;
    }

    /**
     * Installed package name -> version name, for the components that are installed.
     */
    public HashMap<Object, Object> getInstalledVersions(Context ctx) {
        HashMap<Object, Object> versions = new HashMap<>();
        PackageManager pm = ctx.getPackageManager();
        for (String packageName : packages.values()) {
            try {
                // String.valueOf turns a null versionName into the text "null" rather than storing
                // null.
                versions.put(packageName, String.valueOf(pm.getPackageInfo(packageName, 0).versionName));
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return versions;
    }

    public String packageNameOf(String key) {
        // Map.get gives null for a key that is none of the five.
        return packages.get(key);
    }

    /**
     * "" when the package is none of the five.
     */
    public String keyOf(String packageName) {
        // A linear scan, fine with five entries; it returns the first key whose package matches.
        for (Map.Entry<String, String> entry : packages.entrySet()) {
            if (entry.getValue().equals(packageName)) {
                return entry.getKey();
            }
        }
        return "";
    }

    /**
     * The installed versions by component key, as JSON text.
     */
    public String getClientVersion(Context ctx) {
        JSONObject json = new JSONObject();
        HashMap<Object, Object> versions = getInstalledVersions(ctx);
        try {
            for (Object packageName : versions.keySet()) {
                // Keys come from getInstalledVersions, so keyOf always finds them: an installed
                // com.android.vending is written under "GooglePlayStore".
                json.put(keyOf(packageName.toString()), versions.get(packageName));
            }
        } catch (JSONException e) {
            // A JSON failure is printed, and the text built so far is still returned.
            e.printStackTrace();
        }
        return json.toString();
    }
}
