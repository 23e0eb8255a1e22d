/*
 * Reports the Android version, whether the device is a Huawei, the app's version name and a device
 * id. When the system gives no ANDROID_ID, getDeviceId makes a random id once and keeps it in
 * private preferences, so later calls and the user and account getters all return the same value.
 */
package app.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * Facts about this device and this app that requests and screens report.
 */
public final class DeviceInfo {
    public String androidVersion() {
        return Build.VERSION.RELEASE;
    }

    public boolean isHuawei() {
        // Matches either field case-insensitively, so "HUAWEI" or "Huawei" in BRAND or
        // MANUFACTURER both count.
        return "huawei".equalsIgnoreCase(Build.BRAND) || "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * ANDROID_ID, or an id made once and kept when the system gives none.
     */
    public String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.isEmpty()) {
            SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
            // The kept id from an earlier run, or "" when none was stored yet.
            id = prefs.getString("id", "");
            if (id.isEmpty()) {
                // A random UUID without dashes: 32 hex characters.
                id = UUID.randomUUID().toString().replace("-", "");
                // apply writes in the background; the value is in the preferences at once, so a
                // call right after this one reads the same id.
                prefs.edit().putString("id", id).apply();
            }
        }
        return id;
    }

    public String getUserId(Context context) {
        // Same value as getDeviceId; getAccount returns it as well.
        return getDeviceId(context);
    }

    public String getAccount(Context context) {
        return getDeviceId(context);
    }

    public String getApkVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any failure, such as a missing package, gives "" rather than an exception.
            return "";
        }
    }
}
