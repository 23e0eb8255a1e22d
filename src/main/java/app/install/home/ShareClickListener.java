/*
 * Forwards each click to the current UiState.actions, reading the fragment's context at click time
 * rather than when the listener was created.
 */
package app.install.home;

import android.view.View;

import app.download.UiState;

/**
 * Passes the settings fragment's context to {@code UiState.actions.openChangeNick}.
 */
public final class ShareClickListener implements View.OnClickListener {
    public final SettingFragment host;

    public ShareClickListener(SettingFragment settingFragment) {
        this.host = settingFragment;
    }

    @Override
    public void onClick(View view) {
        UiState.actions.openChangeNick(host.context);
    }
}
