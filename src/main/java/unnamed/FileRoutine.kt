/*
 * The bridge's note-save and attachment-download work as one coroutine body, chosen by kind:
 * 4 saves the page's note, 3 downloads the url the page asked for. Both answer through the
 * bridge callback from the bridge's BridgeActionCoroutine.
 */
package unnamed

import ai.brironex.ui.editor.NativeBridge
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class FileRoutine private constructor(
    private val url: String?,
    private val data: JSONObject,
    private val bridge: NativeBridge,
    private val callbackId: String,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    constructor(data: JSONObject, bridge: NativeBridge, callbackId: String, continuation: Continuation<*>?, kind: Int) :
        this(null, data, bridge, callbackId, kind)

    constructor(url: String, data: JSONObject, bridge: NativeBridge, callbackId: String, continuation: Continuation<*>?, kind: Int) :
        this(url, data, bridge, callbackId, kind)

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            3 -> NativeBridge.BridgeActionCoroutine(bridge).downloadAttachment(url.orEmpty(), data, callbackId)
            4 -> NativeBridge.BridgeActionCoroutine(bridge).saveNote(data, callbackId)
        }
    }
}
