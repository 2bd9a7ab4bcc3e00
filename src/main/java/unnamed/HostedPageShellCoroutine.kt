/*
 * The hosted-page route (NoteEditorActivity.openHostedPage): the editor shows a single desktop
 * page, fullscreen, in its embedded registry under the key "hosted". When the page cannot be
 * opened the user is told so (note_open_failed) and the route closes.
 */
package unnamed

import ai.brironex.ui.editor.NativeBridge
import ai.brironex.R
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class HostedPageShellCoroutine(
    private val bridge: NativeBridge,
    private val device: String,
    private val view: String,
    private val id: String,
    @Suppress("UNUSED_PARAMETER") continuation: Any?,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        try {
            bridge.embedded.openPage(
                JSONObject().put("key", "hosted").put("deviceId", device).put("view", view).put("id", id)
                    .put("visible", true),
                true,
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLog.w("Hosted page failed: view=%s error=%s", view, e.javaClass.simpleName)
            ToastUtils.showErrorToast(bridge.activity.activity, bridge.activity.getString(R.string.note_open_failed))
            bridge.activity.onBackCallback()
        }
        return Unit
    }
}
