/*
 * Exposes the given ExecutorService as its executor. The constructor null-checks the service, the
 * shape and the config through getClass() before anything else runs.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class BoundedExecutor implements TaskRunner {
    public final Executor executor;

    public BoundedExecutor(ExecutorService executorService, ShapeBase shapeBase, TaskRunner taskRunner, RunnerConfig runnerConfig) {
        executorService.getClass();
        this.executor = executorService;
        shapeBase.getClass();
        runnerConfig.getClass();
    }
}
