/*
 * Executor backed by a replaceable ThreadPoolExecutor that starts with one thread and an unbounded
 * queue. updateParallelism later sizes the pool to the number of entries in a ParallelismSource,
 * with a minimum of 1, and first recreates the pool if it was shut down. The lock guards every
 * read and swap of the executor field.
 */
package unnamed;

import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class SerialExecutor implements Executor {
    /**
     * Shared by all instances, so every pool of every instance takes its threads from one factory.
     */
    public static final ThreadFactoryImpl threadFactory = new ThreadFactoryImpl(0);
    public final Object lock = new Object();
    /**
     * Core and maximum size 1, zero keep-alive and an unbounded queue mean tasks run one at a time
     * in submission order until the pool size is raised.
     */
    public ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), threadFactory);

    public SerialExecutor() {
        ThreadPoolExecutor threadPoolExecutor = this.executor;
        RejectedExecutionHandlerImpl rejectedExecutionHandlerImpl = new RejectedExecutionHandlerImpl();
        threadPoolExecutor.setRejectedExecutionHandler(rejectedExecutionHandlerImpl);
    }

    public final void updateParallelism(ParallelismSource parallelismSource) {
        Objects.requireNonNull(parallelismSource);
        ThreadPoolExecutor threadPoolExecutor;
        synchronized (this.lock) {
            if (this.executor.isShutdown()) {
                // A shut-down pool rejects new work, so it is replaced by a fresh single-thread
                // pool with its own rejection handler. Tasks still queued in the old pool are not
                // moved over.
                this.executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), threadFactory);
                ThreadPoolExecutor threadPoolExecutor2 = this.executor;
                RejectedExecutionHandlerImpl rejectedExecutionHandlerImpl = new RejectedExecutionHandlerImpl();
                threadPoolExecutor2.setRejectedExecutionHandler(rejectedExecutionHandlerImpl);
            }
            threadPoolExecutor = this.executor;
        }
        // An empty entry collection still gives one thread; for example, 3 entries give a core and
        // maximum size of 3.
        int iMax = Math.max(1, parallelismSource.getEntries().size());
        if (iMax < threadPoolExecutor.getCorePoolSize()) {
            threadPoolExecutor.setCorePoolSize(iMax);
        }
        threadPoolExecutor.setMaximumPoolSize(iMax);
        threadPoolExecutor.setCorePoolSize(iMax);
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        Objects.requireNonNull(runnable);
        synchronized (this.lock) {
            // Submitting under the lock keeps a task from reaching a pool that updateParallelism
            // is replacing at the same moment.
            this.executor.execute(runnable);
        }
    }
}
