package app.install.home;

import android.util.Log;

import app.download.HttpUtils;

import java.util.ArrayList;

import kotlin.jvm.internal.Ref;

/**
 * Callback for one probe request sent through {@link HttpUtils}.
 *
 * On success, adds a node with the elapsed time and the port to the result
 * list. After every probe, successful or not, the remaining counter drops by
 * one; when it falls below 1, the collected list goes to the callback.
 */
public final class PingCallback implements HttpUtils.DataCallback {
    public final String address;
    public final Ref.IntRef remaining;
    public final PlayerView.PlayerCallback callback;
    public final Ref.ObjectRef results;
    public final Ref.LongRef startTime;
    public final int port;

    public PingCallback(String address, Ref.ObjectRef index,
                        Ref.IntRef remaining, PlayerView.PlayerCallback callback,
                        Ref.ObjectRef results, Ref.LongRef startTime, int port) {
        this.address = address;
        this.remaining = remaining;
        this.callback = callback;
        this.results = results;
        this.startTime = startTime;
        this.port = port;
    }

    @Override
    public void onError(int code, Exception e) {
        int left = remaining.element - 1;
        remaining.element = left;
        if (left < 1) {
            callback.onResult((ArrayList) results.element);
        }
    }

    @Override
    public void onSuccess(String result) {
        PlayerView.NiceNode node = new PlayerView.NiceNode(System.currentTimeMillis() - startTime.element, port);
        ((ArrayList) results.element).add(node);
        Log.i("nice port===", address + ":" + node.port + " timeout=" + node.timeout);
        int left = remaining.element - 1;
        remaining.element = left;
        if (left < 1) {
            callback.onResult((ArrayList) results.element);
        }
    }
}
