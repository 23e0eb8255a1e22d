/*
 * Runs the same fetch-and-download flow as BuguUpdateButtonListener, for the home fragment. A
 * click resolves the icon from the fragment's context, posts an empty JSON body and leaves the
 * outcome to the callback. A code 200 reply with a non-empty download_path goes to
 * HomeFragment.showDownloadDialog. Any other well-formed reply, or a request error, shows the
 * no-address toast. A reply missing data or download_path is rethrown unchanged.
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
 * Fetches the download address from {@code getbuguinfo} and opens the download
 * dialog, or shows a message when no address is available.
 */
public final class BuguUpdateClickListener implements View.OnClickListener {
    /**
     * The fragment provides the context for the request and the activity that every callback looks
     * up again when it runs.
     */
    public final HomeFragment host;

    public BuguUpdateClickListener(HomeFragment homeFragment) {
        this.host = homeFragment;
    }

    @Override
    public final void onClick(View view) {
        Context context = host.getContext();
        if (context == null) {
            throw new NullPointerException();
        }
        // Looked up before the request is sent and captured by the callback, so the dialog uses
        // this id.
        final int iconId = AppUpdater.instance.getDrawableId(context, "bugu_logo");
        HttpUtils.request(host.getContext(), "POST", "getbuguinfo", new JSONObject(),
            new HttpUtils.SuccessCallback() {
                @Override
                public void onError(int code, Exception e) {
                    AppUpdater appUpdater = AppUpdater.instance;
                    FragmentActivity hostActivity = host.getActivity();
                    // A failed request after the fragment has left its activity is ignored; the
                    // second lookup only serves getString.
                    if (hostActivity == null) {
                        return; // the screen is gone
                    }
                    Activity innerActivity = host.getActivity();
                    if (innerActivity == null) {
                        return;
                    }
                    AppUpdater.showTextToast$default(appUpdater, hostActivity, innerActivity.getString(R.string.no_download_url), 0, 4);
                }

                @Override
                public void onSuccess(String result) {
                    if (host.getActivity() == null) {
                        return; // the screen is gone
                    }
                    try {
                        JSONObject resultObj = new JSONObject(result);
                        // Only a parsed Integer equal to 200 passes; a string or a decimal code
                        // falls through to the toast below.
                        if (Objects.equals(resultObj.get("code"), 200)) {
                            // A missing data object or download_path throws JSONException here
                            // instead of showing the toast.
                            JSONObject data = resultObj.getJSONObject("data");
                            String url = data.getString("download_path");
                            // The empty path is treated like no address and reaches the shared
                            // toast.
                            if (!Objects.equals(url, "")) {
                                // Dialog listener: a cancel shows a failure toast on the
                                // fragment's current activity, and a finished install has no
                                // effect.
                                class AnonymousListener implements DownloadDialog.DownloadListener {
                                    AnonymousListener() {
                                    }

                                    @Override
                                    public void onCancel() {
                                        AppUpdater appUpdater = AppUpdater.instance;
                                        FragmentActivity hostActivity = host.getActivity();
                                        if (hostActivity == null) {
                                            throw new NullPointerException();
                                        }
                                        AppUpdater.showTextToast$default(appUpdater, hostActivity, "dowmload fail!!!", 0, 4);
                                    }

                                    @Override
                                    public void onInstalled() {
                                    }
                                }
                                host.showDownloadDialog("",
                                    iconId, url, new AnonymousListener());
                                // Skips the no-address toast, which only non-matching replies
                                // reach.
                                return;
                            }
                        }
                        AppUpdater appUpdater = AppUpdater.instance;
                        FragmentActivity hostActivity = host.getActivity();
                        if (hostActivity == null) {
                            throw new NullPointerException();
                        }
                        Activity innerActivity = host.getActivity();
                        if (innerActivity == null) {
                            throw new NullPointerException();
                        }
                        AppUpdater.showTextToast$default(appUpdater, hostActivity, innerActivity.getString(R.string.no_download_url), 0, 4);
                    } catch (JSONException e) {
                        // Passes the checked parse error on unchanged, since the callback method
                        // cannot declare it.
                        throw sneakyThrow(e);
                    }
                }
            });
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original exception is thrown; the declared return
        // type only lets the call site be written as a throw.
        throw (T) thrown;
    }
}
