// Stand-in for the ad SDK (not the real library): keeps the config and hands out ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static TTAdConfig config;
    private static final TTAdManager manager = new TTAdManager();

    public static void init(Context context, TTAdConfig adConfig) {
        // Only keeps adConfig; the SDK's init also starts the SDK.
        config = adConfig;
    }

    public static TTAdManager getAdManager() {
        return manager;
    }

    public static final class TTAdManager {
        public TTAdNative createAdNative(Context context) {
            return new TTAdNative(config);
        }
    }
}
