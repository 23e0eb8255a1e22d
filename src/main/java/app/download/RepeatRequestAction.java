/*
 * Sends again, through request with the same details, a request whose failed reply ResponseHandler
 * found with ntype 4.
 */
package app.download;

public class RepeatRequestAction implements HttpUtils.RetryAction {
    public final ResponseHandler owner;

    public RepeatRequestAction(ResponseHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onRetry() {
        ResponseHandler owner = this.owner;
        HttpUtils.request(owner.context, owner.method, owner.action, owner.params, owner.callback);
    }
}
