/*
 * Runnable that cancels the shared AppUpdater.progressDialog if it exists; hideLoading posts the
 * one shared instance.
 */
package app.download;

import android.app.AlertDialog;

public final class DialogCancelTask implements Runnable {
    @Override
    public final void run() {
        AlertDialog alertDialog = AppUpdater.progressDialog;
        if (alertDialog != null) {
            alertDialog.cancel();
        }
    }

    public final static DialogCancelTask instance = new DialogCancelTask();
}
