package unnamed;

import java.util.concurrent.CompletableFuture;

public final class CancellableFuture extends CompletableFuture {
    public final CancellableTask task;

    public CancellableFuture(CancellableTask task) {
        this.task = task;
    }

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // task.cancel runs only when interruption is allowed, and even if the future has already
        // finished.
        if(mayInterruptIfRunning) task.cancel();
        return super.cancel(mayInterruptIfRunning);
    }
}
