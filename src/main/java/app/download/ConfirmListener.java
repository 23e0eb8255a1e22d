/*
 * Routes the answer from the warning dialog built by AppUpdater.showWarningDialog. A confirm runs
 * the stored callback. A decline opens the web screen only when the shared mode holder is 1,
 * meaning the default unsupported text was shown; any other decline does nothing.
 */
package app.download;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ConfirmListener implements MessageDialog.ResultListener {

    public final Function0<Unit> callback;
    public final Ref.IntRef mode;
    public final Activity activity;

    public ConfirmListener(Function0<Unit> callback, Ref.IntRef mode, Activity activity) {
        this.callback = callback;
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onResult(boolean confirmed) {
        if (confirmed) {
            callback.invoke();
        } else if (mode.element == 1) {
            if (activity == null) Intrinsics.throwNpe();
            UiState.actions.openWeb(activity);
        }
    }
}
