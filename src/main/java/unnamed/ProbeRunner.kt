/*
 * Runs a photo inspection as an async job in the caller's scope while a monitor on Main.immediate
 * watches that job and writes into a fresh result object. run returns true when the inspection
 * completes and the monitor has not marked failure. It returns false when only the inspection was
 * cancelled. In every case, the monitor is cancelled before run returns.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.coroutineContext

class ProbeRunner(
    private val owner: PhotoReviewer,
    private val cache: Map<Any, Any>,
    private val pending: Set<Any>,
    private val client: RemoteAccess,
    private val source: PagePhotoProcessor,
    private val seen: ConcurrentHashMap.KeySetView<Any, Boolean>,
    private val store: ActionRequest,
    private val listener: BooleanProvider,
    private val key: String,
    private val account: AccountEvent,
    private val timeoutMs: Long,
    private val queues: ConcurrentHashMap<Any, Any>,
    private val tag: String,
    private val result: NoteResult,
) {
    suspend fun run(scope: CoroutineScope): Boolean {
        // This object is new on each run and is shared only with the monitor, so earlier runs
        // cannot set its failed flag.
        val copyResult = NoteResult()
        val probeScope = PhotoInspectionTask(
            owner,
            cache,
            pending,
            client,
            source,
            seen,
            store,
            listener,
            key,
            account,
            timeoutMs,
            queues,
            tag,
            result,
            null,
        )
        val probe = scope.async(block = probeScope as suspend CoroutineScope.() -> Any?)
        val copyJob = scope.launch(
            Dispatchers.Main.immediate,
            block = ProbeMonitorTask(
                probe,
                owner,
                listener,
                key,
                account,
                copyResult,
                null,
            ) as suspend CoroutineScope.() -> Unit,
        )
        try {
            probe.await()
            return !copyResult.failed
        } catch (e: CancellationException) {
            // ensureActive rethrows when the calling coroutine itself is cancelled; otherwise the
            // cancellation came from the inspection and counts as a failed probe.
            coroutineContext.ensureActive()
            return false
        } finally {
            // Keeps the monitor from outliving this call on every path.
            copyJob.cancel()
        }
    }
}
