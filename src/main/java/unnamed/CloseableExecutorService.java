/*
 * Joins an executor service with AutoCloseable so that it can be closed through
 * try-with-resources.
 */
package unnamed;

import java.util.concurrent.ExecutorService;

public interface CloseableExecutorService extends ExecutorService, AutoCloseable {
}
