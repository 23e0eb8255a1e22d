/*
 * Handles the server reply to AppUpdater.checkUpdate. On success it closes any loading tip, parses
 * the JSON and acts only on code 200. If data carries down_path, it shows an update dialog with
 * the version, release notes and size; otherwise, for user-started checks only, it shows a notice
 * that no update exists. Confirming opens a DownloadDialog, and cancelling that download starts a
 * silent check again. Declining a forced update starts MainActivity with an exit flag. onError
 * only closes the loading tip.
 */
package app.download;

import android.app.Activity;
import android.content.Intent;

import com.briratro.quickplay.MainActivity;
import com.briratro.quickplay.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateCheckCallback implements HttpUtils.SuccessCallback {

    @Override
    public void onSuccess(String result) {
        Intrinsics.checkParameterIsNotNull(result, "result");

        try {
            if (showLoading) {
                UiState.actions.dismissDialog();
            }

            JSONObject resultJson = new JSONObject(result);

            // areEqual uses equals, so code must parse as the Integer 200. A string "200" or a
            // long value does not match, and the reply is then ignored.
            if (Intrinsics.areEqual(resultJson.get("code"), 200)) {

                final JSONObject data = resultJson.getJSONObject("data");
                // The presence of down_path signals an available update. ver_msg, apk_size and
                // ver_num are then required, and a missing one throws a JSONException that is
                // caught below.
                if (data.has("down_path")) {
                    String verMsg = data.getString("ver_msg");
                    Intrinsics.checkExpressionValueIsNotNull(verMsg, "data.getString(\"ver_msg\")");
                    // Turns literal backslash-n pairs in the server text into real line breaks.
                    String message = StringsKt.replace(verMsg, "\\n", "\n", false);
                    String size = data.getString("apk_size");
                    // Kept in an IntRef so the anonymous listener can read the value, which is
                    // only settled after the optional is_force_update read.
                    Ref.IntRef forceUpdate = new Ref.IntRef();
                    forceUpdate.element = 0;

                    // A missing is_force_update means the update is not forced. Only the value 1
                    // forces it.
                    if (data.has("is_force_update")) {
                        forceUpdate.element = data.getInt("is_force_update");
                    }


                    // The title is a fixed prefix followed by ver_num. The download and cancel
                    // labels and the size string are passed with the notes and the listener.
                    final MessageDialog updateDialog = new MessageDialog(
                            activity,
                                    "版本更新 " + data.getString("ver_num"),
                                    message,
                                    activity.getString(R.string.download),
                                    activity.getString(R.string.cancel),
                                    size,
                                    new MessageDialog.ResultListener() {
                                        @Override
                                        public void onResult(boolean confirmed) {
                                            try {
                                                if (confirmed) {
                                                    final Activity activity = UpdateCheckCallback.this.activity;
                                                    String downloadPath = data.getString("down_path");
                                                    Intrinsics.checkExpressionValueIsNotNull(downloadPath, "data.getString(\"down_path\")");
                                                    DownloadDialog.DownloadListener downloadListener = new DownloadDialog.DownloadListener() {
                                                        @Override
                                                        public void onInstalled() {
                                                        }

                                                        @Override
                                                        public void onCancel() {
                                                            // Cancelling the download runs a silent check with
                                                            // showLoading false, so the update prompt comes back
                                                            // while the server still offers an update.
                                                            AppUpdater.instance.checkUpdate(UpdateCheckCallback.this.activity, false);

                                                        }
                                                    };

                                                    Intrinsics.checkParameterIsNotNull(activity, "activity");
                                                    Intrinsics.checkParameterIsNotNull(downloadPath, "downloadPath");
                                                    Intrinsics.checkParameterIsNotNull(downloadListener, "listener");

                                                    String apkName = activity.getString(R.string.app_name);
                                                    Intrinsics.checkExpressionValueIsNotNull(apkName, "activity.getString(R.string.app_name)");
                                                    // The download dialog uses the app's own name and
                                                    // launcher icon.
                                                    DownloadDialog dialog = new DownloadDialog(activity, apkName, R.mipmap.ic_launcher, downloadListener);

                                                    dialog.setDownloadUrl(downloadPath);
                                                    dialog.show();
                                                } else {
                                                    if ((forceUpdate.element == 1)) {//忽略时强制更新
                                                        Activity activity = UpdateCheckCallback.this.activity;
                                                        Intrinsics.checkParameterIsNotNull(activity, "activity");
                                                        Intent intent = new Intent(activity, MainActivity.class);
                                                        // Starts MainActivity with the boolean extra exit
                                                        // set to true. Declining an optional update does
                                                        // nothing further.
                                                        intent.putExtra("exit", true);
                                                        activity.startActivity(intent);
                                                    }
                                                }
                                            } catch (Throwable thrown) {
                                                // A JSONException from getString inside the listener
                                                // escapes onResult unchecked. The outer catch cannot
                                                // see it, because onSuccess has already returned by
                                                // the time the user answers.
                                                throw rethrow(thrown);
                                            }
                                        }
                                    }
                    );
                    updateDialog.cancelable = false;
                    updateDialog.show();

                } else {
                    // Silent checks stay silent when no update is offered. Only user-started
                    // checks get a notice with an empty title and an OK button.
                    if (showLoading) {
                        String msg = activity.getResources().getString(R.string.state_update_no_tip);
                        Intrinsics.checkExpressionValueIsNotNull(msg, "activity.resources.getSt…ring.state_update_no_tip)");

                        String ok = activity.getResources().getString(R.string.tip_ok);
                        Intrinsics.checkExpressionValueIsNotNull(ok, "activity.resources.getString(R.string.tip_ok)");

                        MessageDialog tipDialog = new MessageDialog(activity, "", msg, ok, new NoOpConfirmListener());
                        tipDialog.cancelable = false;
                        tipDialog.show();
                    }
                }
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing required field is only logged; any loading tip was
            // already closed above.
            e.printStackTrace();
        }


    }

    public UpdateCheckCallback(boolean showLoading, Activity activity) {

        this.showLoading = showLoading;
        this.activity = activity;

    }

    public final boolean showLoading;
    public final Activity activity;

    @Override
    public void onError(int code, @NotNull Exception e) {
        Intrinsics.checkParameterIsNotNull(e, "e");

        // Errors only close the loading tip; no message is shown to the user.
        if (showLoading) {
            UiState.actions.dismissDialog();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The same unchecked-cast rethrow as in AppUpdater; it always throws and never returns.
        throw (T) thrown;
    }
}
