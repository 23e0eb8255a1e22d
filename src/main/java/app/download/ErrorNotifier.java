/*
 * Carries a code and exception to ErrorCallback.onError when run, so the report can be posted to
 * another thread's handler.
 */
package app.download;

public final class ErrorNotifier implements Runnable{
    public final HttpUtils.ErrorCallback callback;
    public final int code;
    public final Exception exception;

    public void run() {
        callback.onError(code, exception);
    }
    public ErrorNotifier (HttpUtils.ErrorCallback callback,int code,Exception exception){
        this.callback = callback;
        this.code = code;
        this.exception = exception;
    }
}
