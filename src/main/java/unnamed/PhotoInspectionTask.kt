/*
 * Runs one desktop inspection of page photos within 25 seconds. It first prepares the reviewer
 * with the highlight keys. With no ids, it only records whether the deadline still holds. With ids
 * and a matching session, it runs the desktop inspection block through the relay, sharing the
 * result and completion holders. A timeout still returns Unit, cancellation propagates, and any
 * other exception is logged and gives null.
 */
package unnamed

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.ConcurrentHashMap

class PhotoInspectionTask(
    val reviewer: PhotoReviewer,
    val keys: Map<String, HighlightRecord>,
    val ids: Set<String>,
    val relay: RemoteAccess,
    val pagePhotoProcessor: PagePhotoProcessor,
    val desktopKeys: ConcurrentHashMap.KeySetView<String, Boolean>,
    val request: ActionRequest,
    val function: Function0<Boolean>,
    val hostName: String,
    val account: Account,
    val timeoutNanos: Long,
    val cache: ConcurrentHashMap<String, String>,
    val desktopName: String,
    val completion: BooleanHolder,
) {
    // Runs the inspection within 25 s; failures other than cancellation are logged and yield null.
    suspend fun run(): Unit? {
        // Written by the no-ids branch or handed to the desktop block; run never returns it.
        val result = BooleanHolder()
        return try {
            // On timeout the null is discarded and Unit is still returned, so a null from run
            // means only a caught exception.
            withTimeoutOrNull(25_000L) {
                PhotoReviewer.prepare(
                    request,
                    relay,
                    function,
                    reviewer,
                    hostName,
                    account,
                    timeoutNanos,
                    desktopKeys,
                    cache,
                    keys.keys,
                    SuspendBlock(pagePhotoProcessor, keys, desktopKeys, null, 14),
                )
                if (ids.isEmpty()) {
                    // 25_000_000_000 ns is 25 s, the same limit as the outer 25_000 ms timeout.
                    result.value = PhotoReviewer.withinDeadline(timeoutNanos, 25_000_000_000L)
                } else if (PhotoReviewer.matchesSession(request, relay, function, reviewer, hostName, account)) {
                    RemoteAccess.invokeAsDesktop(
                        relay,
                        DesktopInspectionBlock(
                            desktopName,
                            request,
                            ids,
                            result,
                            completion,
                            pagePhotoProcessor,
                            reviewer,
                            timeoutNanos,
                            function,
                            hostName,
                            account,
                            relay,
                            desktopKeys,
                            cache,
                            null,
                        ),
                    )
                }
                true
            }
            Unit
        } catch (error: CancellationException) {
            // Must come before the Exception catch, since CancellationException is an Exception
            // and would otherwise be swallowed, breaking cancellation.
            throw error
        } catch (error: Exception) {
            // Only the exception's simple class name is logged, not its message.
            Logging.w(
                "Page photo desktop inspection unavailable (%s)",
                error::class.java.simpleName,
            )
            null
        }
    }
}
