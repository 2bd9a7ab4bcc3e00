/*
 * On each finished work item, posts a new WorkTask to the executor. The task is built from the
 * schedulers, the work id, the processor and the database. The executor decides the thread it runs
 * on, so onWorkFinished does not do the work inline.
 */
package unnamed;

import androidx.work.impl.WorkDatabase;

import java.util.List;
import java.util.concurrent.Executor;

public final class WorkCompletionDispatcher implements WorkFinishedListener {

  public final Executor executor;
  public final List schedulers;
  public final WorkProcessor processor;
  public final WorkDatabase database;

  public WorkCompletionDispatcher(Executor executor, List schedulers, WorkProcessor processor, WorkDatabase database) {
    this.executor = executor;
    this.schedulers = schedulers;
    this.processor = processor;
    this.database = database;
  }

  @Override
  public final void onWorkFinished(WorkId id, boolean needsReschedule) {
    // A fresh task is created for every call and constructed with 4.
    WorkTask task = new WorkTask(schedulers, id, processor, database, 4);
    executor.execute(task);
  }
}
