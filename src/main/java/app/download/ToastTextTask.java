package app.download;

import android.app.Activity;
import android.widget.Toast;

public final class ToastTextTask implements Runnable {
    public final Activity activity;
    public final String msgRes;
    public final int duration;

    public ToastTextTask(Activity activity, String msgRes, int duration) {
        this.activity = activity;
        this.msgRes = msgRes;
        this.duration = duration;

    }

    public final void run() {
        Toast.makeText(this.activity.getBaseContext(), this.msgRes, duration).show();
    }
}
