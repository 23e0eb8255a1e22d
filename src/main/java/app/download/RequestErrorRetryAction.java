/*
 * Sends again, through request with the same details, a login that failed with a transport or HTTP
 * error.
 */
package app.download;

public class RequestErrorRetryAction implements HttpUtils.RetryAction {
    public final ResponseHandler owner;

    public RequestErrorRetryAction(ResponseHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onRetry() {
        ResponseHandler owner = this.owner;
        HttpUtils.request(owner.context, owner.method, owner.action, owner.params, owner.callback);
    }
}
