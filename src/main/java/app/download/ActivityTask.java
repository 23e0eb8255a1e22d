/*
 * A Runnable that calls HttpUtils.login with the activity captured at construction each time it
 * runs.
 */
package app.download;

import android.app.Activity;

public final class ActivityTask implements Runnable{
    public final Activity activity;
    public void run() {
        HttpUtils.login(activity);
    }
    public ActivityTask(Activity activity){
        this.activity = activity;
    }
}
