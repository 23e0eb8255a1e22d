package app.install.home;

import app.download.HttpUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * TimerTask that sends one GET request to check connectivity: to the first
 * URL of the list when the type is 1, else to baidu.com.
 *
 * Each failure raises the failure counter; from the fifth failure on, the
 * fail callback runs unless a request has already succeeded. The first
 * success sets the flag and runs the success callback. Both outcomes are
 * reported to the {@link PlayerView}.
 */
public final class PingTask extends TimerTask {
    public final PlayerView playerView;
    public final int type;
    public final ArrayList urls;
    public final Ref.IntRef failures;
    public final Ref.BooleanRef succeeded;
    public final Function0 failCallback;
    public final Function0 successCallback;

    public PingTask(PlayerView playerView, int type, ArrayList urls,
                    Ref.IntRef failures, Ref.BooleanRef succeeded,
                    Function0 failCallback, Function0 successCallback) {
        super();
        this.playerView = playerView;
        this.type = type;
        this.urls = urls;
        this.failures = failures;
        this.succeeded = succeeded;
        this.failCallback = failCallback;
        this.successCallback = successCallback;
    }

    @Override
    public void run() {
        String url;
        if (type == 1) {
            url = (String) urls.get(0);
        } else {
            url = "https://www.baidu.com";
        }
        HttpUtils.sendHttp("GET", url, "".getBytes(StandardCharsets.UTF_8), new HashMap(), new HttpUtils.DataCallback() {
            @Override
            public void onError(int code, Exception e) {
                failures.element++;
                if (failures.element >= 5 && !succeeded.element) {
                    failCallback.invoke();
                }
                if (failures.element > -5) {
                    playerView.notifyState(playerView.state == PlayerView.PlayerState.RUNNING, null);
                }
            }

            @Override
            public void onSuccess(String result) {
                if (!succeeded.element) {
                    succeeded.element = true;
                    successCallback.invoke();
                }
                playerView.notifyState(playerView.state == PlayerView.PlayerState.RUNNING, Integer.valueOf(0));
            }
        });
    }
}
