/*
 * Timer task that re-sends a retrying request one second after a reply without code 200, with one
 * retry fewer, through requestWithRetry.
 */
package app.download;

import java.util.TimerTask;

public class ResultRetryTask extends TimerTask {
    public final RetryCallback owner;

    public ResultRetryTask(RetryCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        RetryCallback owner = this.owner;
        HttpUtils.requestWithRetry(owner.context, owner.method, owner.action, owner.params, owner.callback, owner.retries - 1);
    }
}
