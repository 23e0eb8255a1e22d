/*
 * Sends again, through request with the same details kept by ResponseHandler, a login whose reply
 * couldn't be parsed.
 */
package app.download;

public class ParseErrorRetryAction implements HttpUtils.RetryAction {
    public final ResponseHandler owner;

    public ParseErrorRetryAction(ResponseHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onRetry() {
        ResponseHandler owner = this.owner;
        HttpUtils.request(owner.context, owner.method, owner.action, owner.params, owner.callback);
    }
}
