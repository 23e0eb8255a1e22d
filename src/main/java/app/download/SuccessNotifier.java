/*
 * Delivers a response string to DataCallback.onSuccess; HttpRequestTask posts it to
 * HttpUtils.mainHandler, so delivery happens on that handler's thread.
 */
package app.download;

public final class SuccessNotifier implements Runnable{
    public final HttpUtils.DataCallback callback;
    public final String result;

    public void run() {
        callback.onSuccess(result);
    }

    public SuccessNotifier(HttpUtils.DataCallback callback, String result) {
        this.callback = callback;
        this.result = result;
    }

}
