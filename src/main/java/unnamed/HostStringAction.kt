/*
 * Runs when an office reader that a page asked for (sourceId, its request id) closes: the page is
 * told the reader closed ({"requestId":"r1","action":"back"}), as NativeBridge does when no reader
 * could be shown. The Word reader gets it as its viewer's close action; the presentation reader
 * holds it as its PageListener.
 */
package unnamed

import org.json.JSONObject

class HostStringAction(
    private val host: NoteEditorHost,
    private val sourceId: String?,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : PageListener, () -> Unit {
    override fun invoke() {
        val id = sourceId ?: return
        host.sendNativeMessage("onOfficeReaderExit", JSONObject().put("requestId", id).put("action", "back").toString())
    }
}

/** What the presentation overlay (PageOverlayView) keeps to call back its page. */
interface PageListener
