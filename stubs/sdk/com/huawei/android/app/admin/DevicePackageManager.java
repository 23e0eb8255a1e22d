// Stand-in for the vendor device-admin SDK (not the real library): keeps the paths it was asked
// to install; it installs nothing.
package com.huawei.android.app.admin;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.List;

public final class DevicePackageManager {
    public static final List<String> installed = new ArrayList<>();

    public void installPackage(ComponentName admin, String path) {
        installed.add(path);
    }
}
