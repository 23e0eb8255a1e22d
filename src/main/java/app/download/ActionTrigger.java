/*
 * Adapts a dialog result to a retry: the stored RetryAction runs only when the dialog was
 * confirmed and an action was supplied.
 */
package app.download;

public final class ActionTrigger implements MessageDialog.ResultListener{
    public final HttpUtils.RetryAction callback;

    public void onResult(boolean confirmed) {
        if(confirmed && callback != null) {
            callback.onRetry();
        }
    }

    public ActionTrigger(HttpUtils.RetryAction callback) {
        this.callback = callback;
    }
}
