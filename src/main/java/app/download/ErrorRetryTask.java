/*
 * Timer task that re-sends a retrying request one second after a transport or HTTP error, with one
 * retry fewer, using the details kept in RetryCallback.
 */
package app.download;

import java.util.TimerTask;

public class ErrorRetryTask extends TimerTask {
    public final RetryCallback owner;

    public ErrorRetryTask(RetryCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        RetryCallback owner = this.owner;
        HttpUtils.requestWithRetry(owner.context, owner.method, owner.action, owner.params, owner.callback, owner.retries - 1);
    }
}
