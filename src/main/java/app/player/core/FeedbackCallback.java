/*
 * Handles the reply to a feedback submission. Both paths first close the dialog that UiState
 * tracks, then toast a result from the issue tip strings.
 */
package app.player.core;

import android.app.Activity;

import com.briratro.quickplay.R;

import org.json.JSONObject;

import app.download.AppUpdater;
import app.download.HttpUtils;
import app.download.UiState;

/**
 * Ends the submitting tip, toasts the result and closes the feedback screen on success.
 */
public final class FeedbackCallback implements HttpUtils.SuccessCallback {
    public final Activity activity;

    public FeedbackCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(int code, Exception e) {
        UiState.actions.dismissDialog();
        AppUpdater.showToast$default(AppUpdater.instance, activity, R.string.issue_fail_tip, 0, 4);
    }

    @Override
    public void onSuccess(String result) {
        UiState.actions.dismissDialog();
        // Only a reply whose code reads as 200 finishes the activity. Unparsable JSON or a missing
        // code is printed and, like any other code, ends in the failure toast below.
        try {
            if (new JSONObject(result).getInt("code") == 200) {
                AppUpdater.showToast$default(AppUpdater.instance, activity, R.string.issue_suc_tip, 0, 4);
                activity.finish();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppUpdater.showToast$default(AppUpdater.instance, activity, R.string.issue_fail_tip, 0, 4);
    }
}
