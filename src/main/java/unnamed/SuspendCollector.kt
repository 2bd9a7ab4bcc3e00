/*
 * Suspends the caller until job finishes, without cancelling it.
 */
package unnamed

/**
 * Waits for [job] to complete.
 */
class SuspendCollector(private val job: CoroutineJob) {

    suspend fun run() {
        job.join()
    }
}
