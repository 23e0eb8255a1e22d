/*
 * Puts an optional warning in front of installAll. Each click reads is_warning from the shared
 * UiState.jsonData. Only the value 1 goes through AppUpdater.showWarningDialog with ConfirmAction
 * as the confirm step. A missing key or any other value calls installAll at once.
 */
package app.install.home;

import android.view.View;

import app.download.AppUpdater;
import app.download.UiState;

import androidx.fragment.app.FragmentActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONException;

/**
 * When the server config sets {@code is_warning} to 1, shows a warning dialog
 * whose action is {@link HomeFragment#installAll}; otherwise calls it directly.
 */
public final class WarningClickListener implements View.OnClickListener {
    public final HomeFragment host;

    @Override
    public final void onClick(View view) {
        try {
            // has() is checked first because getInt throws for a missing key; a present but
            // non-numeric value still throws and is rethrown through sneakyThrow.
            boolean isWarning = UiState.jsonData.has("is_warning")
                    && UiState.jsonData.getInt("is_warning") == 1;
            if (isWarning) {
                AppUpdater appUpdater = AppUpdater.instance;
                FragmentActivity hostActivity = host.getActivity();
                if (hostActivity == null) {
                    throw new NullPointerException();
                }
                // The dialog receives ConfirmAction, so installAll runs only when the dialog
                // invokes it, not on this click.
                appUpdater.showWarningDialog(hostActivity, new ConfirmAction(), "", "");
            } else {
                host.installAll();
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public WarningClickListener(HomeFragment homeFragment) {
        this.host = homeFragment;
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Function object handed to the dialog; it calls installAll on the same host and returns Unit,
     * as Function0<Unit> requires.
     */
    private final class ConfirmAction implements Function0<Unit> {
        @Override
        public Unit invoke() {
            host.installAll();
            return Unit.INSTANCE;
        }
    }
}
