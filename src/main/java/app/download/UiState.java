/*
 * Keeps process-wide UI state in static fields and exposes the operations on it through the single
 * UiActions instance. The state is one current tip dialog, a map of named countdown timers and a
 * shared JSON object. showTip and dismissDialog keep at most one tip dialog tracked and replace it
 * when the text changes. startTimer and isTimerRunning key timers by the string form of a tag, and
 * KeyedCountDownTimer removes its own entry when it ends. The open methods start single-top
 * activities for issue reporting, a web page and nickname change.
 */
package app.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import com.briratro.quickplay.ChangeNickActivity;
import com.briratro.quickplay.IssueActivity;
import com.briratro.quickplay.WebActivity;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class UiState {

    /**
     * The tip dialog being tracked. dismissDialog clears it, so at most one is held at a time.
     */
    public static MessageDialog currentDialog;


    public final static UiState.UiActions actions = new UiState.UiActions(null);


    public static JSONObject jsonData = new JSONObject();

    /**
     * Keyed by tag.toString(), so two different tags with equal strings share one slot.
     */
    public static HashMap<String, CountDownTimer> timers = new HashMap<>();


    public final static class UiActions {

        public final boolean isTimerRunning(@NotNull Object tag) {
            Intrinsics.checkParameterIsNotNull(tag, "tag");
            return UiState.timers.containsKey(tag.toString());
        }


        public final void startTimer(@NotNull Object tag, final long millisInFuture) {
            Intrinsics.checkParameterIsNotNull(tag, "tag");
            final String key = tag.toString();
            // Restarting a tag that is already counting cancels the old countdown first, so only
            // the newest one can finish and clear the entry.
            if (UiState.timers.containsKey(key)) {
                CountDownTimer timer = UiState.timers.get(key);
                if (timer != null) {
                    timer.cancel();
                }
                UiState.timers.remove(key);
            }

            // millisInFuture is also used as the tick interval; onTick does nothing, so only the
            // finish after millisInFuture ms has an effect.
            KeyedCountDownTimer newTimer = new KeyedCountDownTimer(tag, millisInFuture, millisInFuture, millisInFuture);
            newTimer.start();

            UiState.timers.put(key, newTimer);
        }


        public final void openIssue(@Nullable Context context, int issueClass) {
            final Intent intent = new Intent(context, IssueActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("issueClass", issueClass);
            // A null context skips the launch silently, even though the Intent was already built.
            if (context != null) {
                context.startActivity(intent);
            }

        }


        public final void openWeb(@Nullable Context context) {
            final Intent intent = new Intent(context, WebActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (context != null) {
                context.startActivity(intent);
            }

        }


        public final void openChangeNick(@Nullable Context context) {
            final Intent intent = new Intent(context, ChangeNickActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (context != null) {
                context.startActivity(intent);
            }

        }


        public final void dismissDialog() {
            AlertDialog dialog = UiState.currentDialog;
            if (dialog != null) {
                dialog.dismiss();
                UiState.currentDialog = null;
            }
        }


        public final void showTip(@Nullable Context context, @NotNull String tipStr) {
            Intrinsics.checkParameterIsNotNull(tipStr, "tipStr");
            if (context != null) {
                // A tip with another text replaces the one showing.
                if (UiState.currentDialog == null || !tipStr.equals(UiState.currentDialog.message)) {
                    dismissDialog();
                    UiState.currentDialog = new MessageDialog(context, tipStr);
                    UiState.currentDialog.cancelable = false;
                }
                // The same text keeps the existing dialog and only shows it again, so repeated
                // calls with the same tip do not stack dialogs.
                MessageDialog dialog = UiState.currentDialog;
                if (dialog == null) {
                    Intrinsics.throwNpe();
                }
                dialog.show();
            }

        }

        public UiActions(DefaultConstructorMarker marker) {
        }

    }
}
