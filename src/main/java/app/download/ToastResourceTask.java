/*
 * Runnable that carries an activity, a string resource id and a duration, and shows the toast when
 * run. showToast posts it with runOnUiThread, so the toast is built on the UI thread with the
 * activity's base context.
 */
package app.download;

import android.app.Activity;
import android.widget.Toast;

public final class ToastResourceTask implements Runnable {
    public final Activity activity;
    public final int msgRes;
    public final int duration;

    public ToastResourceTask(Activity activity, int msgRes, int duration) {
        this.activity = activity;
        this.msgRes = msgRes;
        this.duration = duration;
    }


    public final void run() {
        Toast.makeText(this.activity.getBaseContext(), this.msgRes, this.duration).show();
    }
}
