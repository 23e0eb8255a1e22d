/*
 * Links the confirmation dialog to the download itself. When the user confirms, onPositiveClick
 * reads the name and icon from the shared Ref holders and opens PlayerView.showDownloadDialog for
 * the confirmed path. A local listener turns a cancel into a failure toast and a finished install
 * into callback.onResult(1).
 */
package app.install.home;

import app.download.AppUpdater;
import app.download.DownloadDialog;
import app.download.ThirdAppDownloadDialog;

import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.internal.Ref;

/**
 * Callback for the download confirmation dialog in {@link PlayerView}.
 *
 * Starts the download of the confirmed path; shows a message when it fails
 * and passes 1 to the callback, if there is one, once it completes.
 */
public final class DownloadCallback implements ThirdAppDownloadDialog.PositiveListener {
    public final PlayerView playerView;
    /**
     * The holders are read only when the user confirms, so a value assigned to them after this
     * callback was built is the one the dialog gets.
     */
    public final Ref.ObjectRef nameRef;
    public final Ref.IntRef iconRef;
    /**
     * May be null; a finished install then reports nothing.
     */
    public final PlayerView.PlayerCallback callback;

    public DownloadCallback(PlayerView playerView, Ref.ObjectRef nameRef,
                            Ref.IntRef iconRef, PlayerView.PlayerCallback callback) {
        this.playerView = playerView;
        this.nameRef = nameRef;
        this.iconRef = iconRef;
        this.callback = callback;
    }

    @Override
    public void onPositiveClick(String downloadPath) {
        class AnonymousListener implements DownloadDialog.DownloadListener {

            AnonymousListener() {
            }

            @Override
            public void onCancel() {
                AppUpdater appUpdater = AppUpdater.instance;
                FragmentActivity hostActivity = playerView.getActivity();
                if (hostActivity == null) {
                    throw new NullPointerException();
                }
                AppUpdater.showTextToast$default(appUpdater, hostActivity, "dowmload fail!!!", 0, 4);
            }

            @Override
            public void onInstalled() {
                if (callback != null) {
                    callback.onResult(1);
                }
            }
        }
        // The name element is cast to String, so the holder must contain a String or null when the
        // user confirms.
        playerView.showDownloadDialog((String) nameRef.element,
                iconRef.element, downloadPath, new AnonymousListener());
    }
}
