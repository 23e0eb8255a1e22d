// Stand-in for the crash-report SDK (not the real library): reports nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public final class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean debug) {
    }
}
