/*
 * Runs a WorkJob's work and records what happened. Kind 0 only runs the work. Any other kind runs
 * a kind-0 instance on the job's worker dispatcher, turns its result or failure into a
 * WorkOutcome, and applies that outcome inside a database transaction.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

class WorkerWrapperCoroutine(val job: WorkJob, val kind: Int) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        when (kind) {
            0 -> return WorkJob.runWork(job)
            else -> {
                val outcome: WorkOutcome = try {
                    CoroutineLauncher.runIn(job.workerDispatcher, WorkerWrapperCoroutine(job, 0)) as WorkOutcome
                } catch (stopped: WorkStoppedException) {
                    ResetOutcome(stopped.reason)
                } catch (e: CancellationException) {
                    FailedOutcome()
                } catch (e: Throwable) {
                    WorkLogger.get().error(WorkTags.TAG, "Unexpected error in WorkerWrapper", e)
                    FailedOutcome()
                }
                return job.database.runInTransaction(OutcomeTransaction(outcome, 1, job))
            }
        }
    }
}
