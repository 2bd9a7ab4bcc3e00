/*
 * Exposes an ExecutorService as a plain Executor field for ExecutorProvider users.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class ExecutorHolder implements ExecutorProvider {
    public final Executor executor;

    public ExecutorHolder(ExecutorService executorService) {
        this.executor = executorService;
    }
}
