/*
 * Runnable that shows the shared AppUpdater.progressDialog once it has been created, and does
 * nothing while it is null.
 */
package app.download;

import android.app.AlertDialog;

public final class DialogShowTask implements Runnable {

    public final void run() {
        AlertDialog alertDialog = AppUpdater.progressDialog;
        if (alertDialog != null) {
            alertDialog.show();
        }
    }

    public static final DialogShowTask instance = new DialogShowTask();
}
