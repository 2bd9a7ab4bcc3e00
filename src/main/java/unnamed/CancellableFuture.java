package unnamed;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.CompletableFuture;

/**
 * Wraps a ListenableFuture so that cancelling this CompletableFuture can also cancel the wrapped
 * task.
 */
public final class CancellableFuture extends CompletableFuture {
    public final ListenableFuture task;

    public CancellableFuture(ListenableFuture task) {
        this.task = task;
    }

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // Only an interrupting cancel reaches the task. cancel(false) cancels this future alone.
        if(mayInterruptIfRunning) task.cancel(true);
        return super.cancel(mayInterruptIfRunning);
    }
}
