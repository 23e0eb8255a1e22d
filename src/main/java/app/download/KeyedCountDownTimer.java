package app.download;

import android.os.CountDownTimer;

import kotlin.jvm.internal.Intrinsics;

public final class KeyedCountDownTimer extends CountDownTimer {
    public final Object obj;

    public KeyedCountDownTimer(Object obj, long millis, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.obj = obj;

    }

    public void onTick(long millisUntilFinished) {
    }

    public void onFinish() {
        UiState.UiActions actions = UiState.actions;
        Object obj = this.obj;
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        String key = obj.toString();
        CountDownTimer timer = (CountDownTimer) UiState.timers.get(key);
        if (timer != null) {
            timer.cancel();
            UiState.timers.remove(key);
        }
    }
}
