/*
 * Countdown created by UiActions.startTimer. When it finishes, it cancels and removes the entry
 * that UiState.timers holds under the string form of its tag, so isTimerRunning reports false from
 * then on; ticks do nothing.
 */
package app.download;

import android.os.CountDownTimer;

import kotlin.jvm.internal.Intrinsics;

public final class KeyedCountDownTimer extends CountDownTimer {
    public final Object tag;

    public KeyedCountDownTimer(Object tag, long millis, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.tag = tag;

    }

    public void onTick(long millisUntilFinished) {
    }

    public void onFinish() {
        Object tag = this.tag;
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        String key = tag.toString();
        CountDownTimer timer = UiState.timers.get(key);
        if (timer != null) {
            timer.cancel();
            UiState.timers.remove(key);
        }
    }
}
