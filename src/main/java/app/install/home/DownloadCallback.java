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
    public final Ref.ObjectRef pathRef;
    public final Ref.IntRef urlRef;
    public final PlayerView.PlayerCallback callback;

    public DownloadCallback(PlayerView playerView, Ref.ObjectRef pathRef,
                            Ref.IntRef urlRef, PlayerView.PlayerCallback callback) {
        this.playerView = playerView;
        this.pathRef = pathRef;
        this.urlRef = urlRef;
        this.callback = callback;
    }

    @Override
    public void onPositiveClick(String str) {
        class AnonymousListener implements DownloadDialog.DownloadListener {

            AnonymousListener() {
            }

            @Override
            public void onCancel() {
                AppUpdater instance = AppUpdater.instance;
                FragmentActivity e2 = playerView.getActivity();
                if (e2 == null) {
                    throw new NullPointerException();
                }
                AppUpdater.showTextToast$default(instance, e2, "dowmload fail!!!", 0, 4);
            }

            @Override
            public void onInstalled() {
                PlayerView.PlayerCallback playerCallback = callback;
                if (playerCallback != null) {
                    playerCallback.onResult(1);
                }
            }
        }
        playerView.showDownloadDialog((String) pathRef.element,
                urlRef.element, str, new AnonymousListener());
    }
}
