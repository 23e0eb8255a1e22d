/*
 * Shows the share tip as a short toast centred on screen, built from the settings fragment's
 * activity as it is when the runnable runs.
 */
package app.install.home;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import com.briratro.quickplay.R;

public final class ShareTipToastRunnable implements Runnable {
    public final SettingFragment host;

    public ShareTipToastRunnable(SettingFragment settingFragment) {
        this.host = settingFragment;
    }

    @Override
    public final void run() {
        Activity activity = host.getActivity();
        if (activity == null) {
            throw new NullPointerException();
        }
        Toast toast = Toast.makeText(activity.getBaseContext(), R.string.setting_share_tip, Toast.LENGTH_SHORT);
        if (toast != null) {
            // Gravity.CENTER with zero offsets places the toast in the middle of the screen
            // instead of its default position.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
