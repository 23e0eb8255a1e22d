// Stand-in for the vendor device-admin SDK (not the real library): keeps the restrictions it is set to.
package com.huawei.android.app.admin;

import android.content.ComponentName;

public final class DeviceRestrictionManager {
    public boolean playStoreDisabled = true;
    public boolean accountDisabled = true;
    public boolean accountAutoSyncDisabled = true;

    public void setGooglePlayStoreDisabled(ComponentName admin, boolean disabled) {
        playStoreDisabled = disabled;
    }

    public void setGoogleAccountDisabled(ComponentName admin, boolean disabled) {
        accountDisabled = disabled;
    }

    public void setGoogleAccountAutoSyncDisabled(ComponentName admin, boolean disabled) {
        accountAutoSyncDisabled = disabled;
    }
}
