/*
 * Runs when the presentation reader that NativeBridge.readOfficeOriginal opened for a note is
 * closed: the page that asked (requestId) is told the reader closed, as the Word path tells it
 * ({"requestId":"r1","action":"back"}).
 */
package unnamed

import ai.brironex.ui.editor.NativeBridge
import org.json.JSONObject

class OpenHandler(
    private val bridge: NativeBridge,
    private val requestId: String?,
    @Suppress("UNUSED_PARAMETER") note: String?,
) : () -> Unit {
    override fun invoke() {
        val id = requestId ?: return
        bridge.activity.sendNativeMessage(
            "onOfficeReaderExit",
            JSONObject().put("requestId", id).put("action", "back").toString()
        )
    }
}
