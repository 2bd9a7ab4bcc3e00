/*
 * Suspends the caller until job finishes, without cancelling it.
 */
package unnamed

import kotlinx.coroutines.Job

/**
 * Waits for [job] to complete.
 */
class SuspendCollector(private val job: Job) {

    suspend fun run() {
        job.join()
    }
}
