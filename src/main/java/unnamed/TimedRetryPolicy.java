/*
 * Retry strategy with a fixed timeout. It retries only when the event status is 1, declines for
 * every other status, and reports its timeout unchanged.
 */
package unnamed;

public final class TimedRetryPolicy implements RetryStrategy {
    public final long timeoutMillis;

    public TimedRetryPolicy(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public final long getTimeoutMillis() {
        return this.timeoutMillis;
    }

    @Override
    public final RetryDecision decide(RetryEvent event) {
        return event.status == 1 ? RetryDecision.RETRY : RetryDecision.NO_RETRY;
    }
}
