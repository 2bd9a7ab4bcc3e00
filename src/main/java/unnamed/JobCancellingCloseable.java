/*
 * A CoroutineScope over a given context that cancels the context's Job when closed, which lets a
 * scope be used where a Closeable is expected. If the context holds no Job, close does nothing.
 */
package unnamed;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

import java.io.Closeable;

public final class JobCancellingCloseable implements Closeable, CoroutineScope {
    public final CoroutineContext job;

    public JobCancellingCloseable(CoroutineContext coroutineContext) {
        this.job = coroutineContext;
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return this.job;
    }

    @Override
    public final void close() {
        Job job = this.job.get(Job.Key);
        if (job != null) {
            job.cancel(null);
        }
    }
}
