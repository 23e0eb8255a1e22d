package app.install.home

/**
 * Counts one more connection retry on the page (IncrementRetryRunnable).
 */
class RetryHolder(@JvmField val owner: RetryAttempt)

class RetryAttempt(@JvmField val owner: ConnectionMonitor)

class ConnectionMonitor(@JvmField val owner: PlayerView)
