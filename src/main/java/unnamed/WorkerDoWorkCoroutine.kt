/*
 * Throws for format 0 and otherwise returns the worker's own doWork result.
 */
package unnamed

import androidx.work.CoroutineWorker

suspend fun CoroutineWorker.workerDoWork(messageFormat: Int): Any? {
    if (messageFormat == 0) {
        throw IllegalStateException("Not implemented")
    } else {
        return this.doWork()
    }
}
