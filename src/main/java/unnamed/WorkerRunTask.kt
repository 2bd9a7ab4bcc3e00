package unnamed

import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker

/**
 * Calls doWork directly in the caller's coroutine, so its exceptions reach the caller.
 */
suspend fun runWorkerTask(worker: CoroutineWorker): ListenableWorker.Result =
    with(worker) {
        doWork()
    }

// Always fails: this task has no implementation
suspend fun CoroutineWorker.notImplementedTask() {
    throw IllegalStateException("Not implemented")
}
