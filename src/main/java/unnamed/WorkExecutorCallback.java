/*
 * Receives notice that a work item finished and moves the follow-up off the caller's thread: each
 * call posts a WorkFinishRunnable, carrying the schedulers, configuration and database, to the
 * executor.
 */
package unnamed;
import androidx.work.impl.ExecutionListener;

import androidx.work.impl.WorkDatabase;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * Hands each finished work item to the executor for follow-up processing.
 */
public final class WorkExecutorCallback
    implements ExecutionListener {
    public final Executor executor;
    public final List schedulers;
    public final WorkConfiguration configuration;
    public final WorkDatabase database;

    public WorkExecutorCallback(Executor executor, List schedulers,
                         WorkConfiguration configuration, WorkDatabase database) {
        this.executor = executor;
        this.schedulers = schedulers;
        this.configuration = configuration;
        this.database = database;
    }

    @Override
    public final void c(WorkRecord workSpec, boolean needsReschedule) {
        // Returns at once; the order in which items run depends on the executor.
        executor.execute(
                new WorkFinishRunnable(schedulers, workSpec, configuration, database, 4));
    }
}
