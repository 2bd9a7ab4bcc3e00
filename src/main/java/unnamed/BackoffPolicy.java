/*
 * Picks delays for retries and polling, depending on whether connectivity is active.
 * retryDelayMillis caps the configured delay and falls back to the cap when no positive delay was
 * given. nextIntervalMillis lengthens the polling interval the longer active polling has gone on
 * since the first active call.
 */
package unnamed;

import android.os.SystemClock;

public final class BackoffPolicy {
    public final ConnectivityState connectivity;
    public long startUptime;
    public final long initialDelay;

    public BackoffPolicy(ConnectivityState connectivityState, long initialDelay) {
        this.connectivity = connectivityState;
        // -1 means polling has not started yet. The first active call sets this, and nothing here
        // resets it.
        this.startUptime = -1L;
        this.initialDelay = initialDelay;
    }

    public final int retryDelayMillis() {
        boolean active = this.connectivity.isActive();
        long delay = this.initialDelay;
        if (active) {
            // For example, an initial delay of 5000 gives 5000 while active and 5000 while
            // inactive. A delay of 0 gives 1800000 while active and 10000 while inactive.
            return delay > 0 ? Math.min((int) delay, 1800000) : 1800000;
        }
        return delay > 0 ? Math.min((int) delay, 10000) : 10000;
    }

    public final int nextIntervalMillis() {
        if (!this.connectivity.isActive()) {
            // While inactive, polling uses a fixed 700 ms and the start time is not set.
            return 700;
        }
        long uptimeMillis = SystemClock.uptimeMillis();
        if (this.startUptime == -1) {
            this.startUptime = uptimeMillis;
        }
        // Back off further the longer polling has been going on.
        long elapsed = uptimeMillis - this.startUptime;
        // For example, 60 s after the start the interval is 1000 ms, after 200 s it is 2000 ms,
        // and after 400 s it is 4000 ms.
        return elapsed > 120000 ? elapsed > 300000 ? 4000 : 2000 : 1000;
    }
}
