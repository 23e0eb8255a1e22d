/*
 * Sends the device-admin disable request as an ordered broadcast and reads the warning text that
 * HuaWeiDeviceReceiver puts into the result extras.
 */
package com.briratro.quickplay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.briratro.quickplay.service.HuaWeiDeviceReceiver;

public class DeviceAdminWarningTest extends AppTestBase {
    @Test
    public void askingToDeactivateTheDeviceAdminGetsTheWarning() {
        Context app = RuntimeEnvironment.getApplication();
        CharSequence[] warning = new CharSequence[1];
        // setComponent makes the broadcast explicit, so HuaWeiDeviceReceiver is the only receiver
        // ahead of the final one.
        Intent request = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED)
                .setComponent(new ComponentName(app, HuaWeiDeviceReceiver.class));
        // The final receiver runs after HuaWeiDeviceReceiver and sees the extras it set.
        // getResultExtras(true) creates an empty Bundle when there are none, so a missing warning
        // reads "null" and the assertion fails.
        app.sendOrderedBroadcast(request, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                warning[0] = getResultExtras(true).getCharSequence(DeviceAdminReceiver.EXTRA_DISABLE_WARNING);
            }
        }, null, Activity.RESULT_OK, null, null);
        // The broadcast is delivered through the paused main looper, so nothing is in the array
        // until the looper is idled.
        idle(10);
        assertEquals("取消激活后将导致本软件的部分功能无法正常工作，您确定要取消激活么？", String.valueOf(warning[0]));
    }
}
