/*
 * Handles a click in the player view by posting an empty JSON body to the server and acting on the
 * reply in the callback. The icon id is resolved before the request and captured for the dialog. A
 * well-formed reply with code 200 and a non-empty download_path opens
 * PlayerView.showDownloadDialog with an empty name. Any other well-formed reply, or a request
 * error, shows the no-address toast instead. Each callback reads the view's activity again,
 * because the reply can arrive after the screen has changed.
 */
package app.install.home;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.download.AppUpdater;
import app.download.DownloadDialog;
import app.download.HttpUtils;

import com.briratro.quickplay.R;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Same logic as {@link BuguUpdateClickListener}, for the {@link PlayerView}:
 * fetches the download address from {@code getbuguinfo} and opens the download
 * dialog, or shows a message when no address is available.
 */
public final class BuguUpdateButtonListener implements View.OnClickListener {
    /**
     * The view supplies the context for the request and the activity for toasts and the dialog,
     * and it is read again inside every callback.
     */
    public final PlayerView playerView;

    public BuguUpdateButtonListener(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public final void onClick(View view) {
        Context context = playerView.context;
        if (context == null) {
            throw new NullPointerException();
        }
        // Resolved once per click, before the request, so the later dialog uses this id whenever
        // the reply lands.
        final int iconId = AppUpdater.instance.getDrawableId(context, "bugu_logo");
        HttpUtils.request(playerView.context, "POST", "getbuguinfo", new JSONObject(),
            new HttpUtils.SuccessCallback() {
                @Override
                public void onError(int code, Exception e) {
                    AppUpdater appUpdater = AppUpdater.instance;
                    FragmentActivity hostActivity = playerView.getActivity();
                    // An error that arrives after the activity is gone is dropped with no toast;
                    // the second lookup only reads the string resource.
                    if (hostActivity == null) {
                        return; // the screen is gone
                    }
                    Activity innerActivity = playerView.getActivity();
                    if (innerActivity == null) {
                        return;
                    }
                    AppUpdater.showTextToast$default(appUpdater, hostActivity, innerActivity.getString(R.string.no_download_url), 0, 4);
                }

                @Override
                public void onSuccess(String result) {
                    if (playerView.getActivity() == null) {
                        return; // the screen is gone
                    }
                    try {
                        JSONObject resultObj = new JSONObject(result);
                        // Objects.equals compares the parsed value with a boxed Integer 200, so a
                        // code sent as the string "200" or as 200.0 does not match and falls
                        // through to the toast.
                        if (Objects.equals(resultObj.get("code"), 200)) {
                            // getJSONObject and getString throw JSONException when data or
                            // download_path is missing, so such replies leave through sneakyThrow
                            // rather than showing the toast.
                            JSONObject data = resultObj.getJSONObject("data");
                            String url = data.getString("download_path");
                            // An empty path counts as no address and falls through to the shared
                            // toast below.
                            if (!Objects.equals(url, "")) {
                                // Dialog listener: a cancel shows a failure toast on the current
                                // activity, and a finished install does nothing here.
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
                                    }
                                }
                                playerView.showDownloadDialog(
                                    "", iconId, url, new AnonymousListener());
                                // Returning here skips the no-address toast that the other
                                // well-formed replies reach.
                                return;
                            }
                        }
                        AppUpdater appUpdater = AppUpdater.instance;
                        FragmentActivity hostActivity = playerView.getActivity();
                        if (hostActivity == null) {
                            throw new NullPointerException();
                        }
                        Activity innerActivity = playerView.getActivity();
                        if (innerActivity == null) {
                            throw new NullPointerException();
                        }
                        AppUpdater.showTextToast$default(appUpdater, hostActivity, innerActivity.getString(R.string.no_download_url), 0, 4);
                    } catch (JSONException e) {
                        // The checked JSONException is rethrown unchanged on the callback's
                        // thread, because onSuccess cannot declare it.
                        throw sneakyThrow(e);
                    }
                }
            });
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception object is thrown; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
