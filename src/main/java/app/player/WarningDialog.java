/*
 * Confirming the warning takes the package names that key ConfigHelper's installed-versions map
 * and pushes each onto SettingActivity's uninstall waiting list.
 */
package app.player;

import com.briratro.quickplay.SettingActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Run when the uninstall warning is confirmed: queues every installed Google component and starts
 * the first system delete screen.
 */
public final class WarningDialog implements Function0<Unit> {
    public final SettingActivity activity;

    public WarningDialog(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public Unit invoke() {
        for (Object packageName : ConfigHelper.getInstance().getInstalledVersions(activity).keySet()) {
            activity.uninstallWaitingList.push(packageName.toString());
        }
        // This runs only after the whole list is filled, so resumeUninstall sees every queued
        // package. With an empty map it runs with nothing queued.
        activity.resumeUninstall();
        return Unit.INSTANCE;
    }
}
