/*
 * Runnable that carries an activity, a literal message and a duration, and shows the toast when
 * run. showTextToast$default posts it with runOnUiThread, so the toast is made on the UI thread
 * with the activity's base context.
 */
package app.download;

import android.app.Activity;
import android.widget.Toast;

public final class ToastTextTask implements Runnable {
    public final Activity activity;
    public final String message;
    public final int duration;

    public ToastTextTask(Activity activity, String message, int duration) {
        this.activity = activity;
        this.message = message;
        this.duration = duration;

    }

    public final void run() {
        Toast.makeText(this.activity.getBaseContext(), this.message, duration).show();
    }
}
