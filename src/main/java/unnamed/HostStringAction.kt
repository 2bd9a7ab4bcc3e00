/*
 * Closing an office reader view that the page opened for a request (sourceId): kind 0 is the
 * presentation or text reader's close button, which closes that view (the presentation reader
 * holds it as its PageListener); kind 3 is the file viewer of a Word preview, closed already.
 * Either way the page that asked is told the reader closed, as the host's back request does
 * ({"requestId":"r1","action":"back"}).
 */
package unnamed

import org.json.JSONObject

class HostStringAction(
    private val host: NoteEditorHost,
    private val sourceId: String?,
    private val kind: Int,
) : PageListener, () -> Unit {
    override fun invoke() {
        if (kind == 0 && !host.closePresentation()) return
        val requestId = sourceId ?: return
        host.sendNativeMessage(
            "onOfficeReaderExit",
            JSONObject().put("requestId", requestId).put("action", "back").toString(),
        )
    }
}

/** What the presentation overlay (PageOverlayView) keeps to call back its page. */
interface PageListener
