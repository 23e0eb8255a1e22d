package app.download;

import android.app.AlertDialog;

public final class DialogCancelTask implements Runnable {
    @Override
    public final void run() {
        AppUpdater updater = AppUpdater.instance;
        AlertDialog alertDialog = AppUpdater.progressDialog;
        if (alertDialog != null) {
            alertDialog.cancel();
        }
    }

    public final static DialogCancelTask instance = new DialogCancelTask();
}
