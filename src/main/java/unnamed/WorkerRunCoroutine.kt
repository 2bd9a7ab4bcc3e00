/*
 * Runs a traced work request. Mode 0 does the work directly. Other modes rerun it in mode 0 on the
 * request's work context and save the outcome in a database transaction.
 */
package unnamed

import java.util.concurrent.CancellationException

internal class WorkerRunCoroutine(
    private val request: TraceRequest,
    private val mode: Int,
) {
    suspend fun run(): Any? {
        if (mode == 0) {
            return TraceRequest.runWork(request)
        }
        val result = try {
            CoroutineLauncher.runWithContext(request.workContext, { WorkerRunCoroutine(request, 0).run() }) as WorkResult
        } catch (e: CancelReasonException) {
            ErrorResult(e.reason)
        } catch (e: CancellationException) {
            DefaultBlockHolder()
        } catch (e: Throwable) {
            LogFactory.get().error(WorkerLogTags.TAG, "Unexpected error in WorkerWrapper", e)
            DefaultBlockHolder()
        }
        return request.database.runInTransaction(WorkerResultWrapper(result, 1, request))
    }
}
