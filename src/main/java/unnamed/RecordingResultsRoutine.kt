/*
 * The bridge's getCachedRecordingResults / refreshRecordingResults work: the recording's results
 * for the account that asked (requestRecordingResults).
 */
package unnamed

import ai.brironex.ui.editor.NativeBridge
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class RecordingResultsRoutine(
    private val bridge: NativeBridge,
    private val uploadId: String,
    private val accountId: String?,
    private val callbackId: String,
    private val refresh: Boolean,
    continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = requestRecordingResults(bridge, callbackId, uploadId, accountId, refresh)
}
