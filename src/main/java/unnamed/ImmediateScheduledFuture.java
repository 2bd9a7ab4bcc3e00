/*
 * A scheduled future that is already due: getDelay always reports zero and compareTo always ranks
 * it first, even against itself.
 */
package unnamed;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ImmediateScheduledFuture extends TimedFutureBase implements ScheduledFuture {
    @Override
    public final int compareTo(Object o) {
        return -1;
    }

    @Override
    public final long getDelay(TimeUnit unit) {
        return 0;
    }

    public ImmediateScheduledFuture(Object value, int intent) {
        // Value and intent pass straight to TimedFutureBase.
        super(value, intent);
    }
}
