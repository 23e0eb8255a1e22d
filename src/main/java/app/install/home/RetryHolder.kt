/*
 * Runs the running speed-up's connectivity checks on a daemon Timer owned by ConnectionMonitor and
 * shared with its retries. A failed round goes PingTask, then RetryAttempt, which ends the round
 * and either schedules a RetryHolder or gives the page up; the RetryHolder counts the retry on the
 * main thread and calls start for a new round. The monitor's methods are synchronized because
 * retries run on the timer thread while stop comes from the page.
 */
package app.install.home

import android.os.Handler
import android.os.Looper
import app.download.ServerConfig
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.internal.Ref

/**
 * The running speed-up's connectivity checks: rounds of PingTask, a check a second, against the
 * API server of the app's setting (type 1), or the plain net when no setting is given. The checks
 * feed the page's stats for as long as the speed-up runs; a round whose first five checks all
 * fail ends in RetryAttempt.
 */
class ConnectionMonitor(@JvmField val owner: PlayerView) {
    /**
     * A daemon timer, so it does not keep the process alive; one timer runs all rounds and
     * retries.
     */
    private val timer = Timer("connection-checks", true)
    private var round: PingTask? = null
    private var stopped = false

    @Synchronized
    fun start() {
        if (stopped) return
        // Type 1 only when the base-URL property is set, even though getBaseUrl always returns a
        // URL.
        val type = if (System.getProperty(ServerConfig.BASE_URL_PROPERTY) != null) 1 else 0
        val urls = arrayListOf<Any>(ServerConfig.getConfig().getBaseUrl(owner.context))
        val check = PingTask(owner, type, urls, Ref.IntRef(), Ref.BooleanRef(), RetryAttempt(this)) { owner.onConnected() }
        round = check
        // The first check runs after one second and then every second, until endRound cancels the
        // round or stop cancels the timer.
        timer.schedule(check, CHECK_MS, CHECK_MS)
    }

    @Synchronized
    fun endRound() {
        round?.cancel()
    }

    @Synchronized
    fun retryLater(retry: RetryHolder) {
        // A cancelled Timer throws IllegalStateException on schedule, so the stopped flag in start
        // and here keeps calls off it after stop.
        if (!stopped) timer.schedule(retry, CHECK_MS)
    }

    @Synchronized
    fun stop() {
        stopped = true
        timer.cancel()
    }

    companion object {
        const val CHECK_MS = 1000L
    }
}

/**
 * PingTask's fail callback: ends the round; below PlayerView.MAX_RETRIES another round follows
 * after a pause (RetryHolder), else the speed-up is given up. Checks still under way fail again
 * after the fifth: only the first call counts.
 */
class RetryAttempt(@JvmField val owner: ConnectionMonitor) : () -> Unit {
    private var done = false

    /**
     * Each round gets its own RetryAttempt, so done guards only one round.
     */
    override fun invoke() {
        if (done) return
        done = true
        owner.endRound()
        // With MAX_RETRIES 3, retryCount 0, 1 or 2 schedules another round; at 3 the speed-up is
        // given up.
        if (owner.owner.retryCount < PlayerView.MAX_RETRIES) {
            owner.retryLater(RetryHolder(this))
        } else {
            owner.owner.giveUp()
        }
    }
}

/**
 * The pause before the next round, on the monitor's timer thread: counts the retry on the page's
 * main thread (IncrementRetryRunnable) and starts the round.
 */
class RetryHolder(@JvmField val owner: RetryAttempt) : TimerTask() {
    override fun run() {
        Handler(Looper.getMainLooper()).post(IncrementRetryRunnable(this))
        // start runs on the timer thread while the count is posted to the main thread, so the new
        // round may begin before retryCount changes.
        owner.owner.start()
    }
}
