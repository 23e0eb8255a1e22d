/*
 * Adds one to the player view's retry count through setRetryCount, reaching the view through three
 * owner links from the held RetryHolder.
 */
package app.install.home;

public final class IncrementRetryRunnable implements Runnable {
    public final RetryHolder holder;

    public IncrementRetryRunnable(RetryHolder retryHolder) {
        this.holder = retryHolder;
    }

    @Override
    public final void run() {
        PlayerView playerView = holder.owner.owner.owner;
        playerView.setRetryCount(playerView.retryCount + 1);
    }
}
