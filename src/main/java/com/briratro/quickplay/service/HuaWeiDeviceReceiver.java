/*
 * Device admin receiver whose only behaviour is supplying the warning shown when deactivation is
 * requested: some features stop working.
 */
package com.briratro.quickplay.service;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

public final class HuaWeiDeviceReceiver extends DeviceAdminReceiver {
    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        return "取消激活后将导致本软件的部分功能无法正常工作，您确定要取消激活么？";
    }
}
