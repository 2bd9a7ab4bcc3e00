/*
 * The bridge's getNoteDetail work: answers the page with the stored note (openNoteRequest).
 */
package unnamed

import ai.brironex.ui.editor.NativeBridge
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class NoteDetailRoutine(
    private val bridge: NativeBridge,
    private val callbackId: String,
    continuation: Continuation<*>?,
    private val data: JSONObject,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = openNoteRequest(bridge, callbackId, data)
}
