/*
 * Sends again, through request with the same details kept by ResponseHandler, a login whose reply
 * lacked a code.
 */
package app.download;

public class MissingCodeRetryAction implements HttpUtils.RetryAction {
    public final ResponseHandler owner;

    public MissingCodeRetryAction(ResponseHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onRetry() {
        ResponseHandler owner = this.owner;
        HttpUtils.request(owner.context, owner.method, owner.action, owner.params, owner.callback);
    }
}
