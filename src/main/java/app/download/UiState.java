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

    public static MessageDialog currentDialog;


    public final static UiState.UiActions actions = new UiState.UiActions((DefaultConstructorMarker) null);


    public static JSONObject jsonData = new JSONObject();

    public static HashMap<String, CountDownTimer> timers = new HashMap<>();


    public final static class UiActions {

        public final boolean isTimerRunning(@NotNull Object obj) {
            Intrinsics.checkParameterIsNotNull(obj, "obj");
            return UiState.timers.containsKey(obj.toString());
        }


        public final void startTimer(@NotNull Object obj, final long millisInFuture) {
            Intrinsics.checkParameterIsNotNull(obj, "obj");
            final String key = obj.toString();
            if (UiState.timers.containsKey(key)) {
                CountDownTimer timer = (CountDownTimer) UiState.timers.get(key);
                if (timer != null) {
                    timer.cancel();
                }
                UiState.timers.remove(key);
            }

            KeyedCountDownTimer prevTimer = new KeyedCountDownTimer(obj, millisInFuture, millisInFuture, millisInFuture);
            prevTimer.start();

            UiState.timers.put(key, (CountDownTimer) prevTimer);
        }


        public final void openIssue(@Nullable Context context, int issueClass) {
            new IssueActivity();
            final Intent which = new Intent(context, IssueActivity.class);
            which.setFlags(536870912);
            which.putExtra("issueClass", issueClass);
            if (context != null) {
                context.startActivity(which);
            }

        }


        public final void openWeb(@Nullable Context context) {
            new WebActivity();
            final Intent which = new Intent(context, WebActivity.class);
            which.setFlags(536870912);
            if (context != null) {
                context.startActivity(which);
            }

        }


        public final void openChangeNick(@Nullable Context context) {
            new ChangeNickActivity();
            final Intent which = new Intent(context, ChangeNickActivity.class);
            which.setFlags(536870912);
            if (context != null) {
                context.startActivity(which);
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
