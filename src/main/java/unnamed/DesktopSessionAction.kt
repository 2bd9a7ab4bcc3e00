/*
 * Serves two bridge requests whose parameters arrive as JSON and whose results go back through the
 * bridge callback. closeSession() closes a desktop session by id and clears the matching
 * enterprise viewer. performAction() forwards an audio action and reports either its result or a
 * localized failure.
 */
package unnamed

import ai.brironex.R
import ai.brironex.ui.editor.NativeBridge
import java.util.concurrent.CancellationException
import org.json.JSONObject

class DesktopSessionAction(
    private val bridge: NativeBridge,
    private val callbackId: String,
    private val params: JSONObject
) {
    suspend fun closeSession() {
        val sessionId = params.getString("id")
        val desktopSessions = bridge.desktopSessionsOrNull
        if (desktopSessions != null) {
            val session = desktopSessions.sessions[sessionId]
            if (session != null) {
                desktopSessions.closeSession(sessionId, session)
            }
        }
        // This runs even when there is no session map or the id is unknown, so a matching viewer
        // is still cleared.
        if (sessionId == bridge.enterpriseViewerId) {
            bridge.enterpriseViewerId = null
            bridge.activity.updateRemoteViewerScripts(null)
        }
        bridge.callback(callbackId, bridge.success(JSONObject()))
    }

    suspend fun performAction() {
        try {
            val audio = bridge.desktopAudio
            val action = params.getString("action")
            val desktopId = params.optString("desktop_id")
            val path = params.optString("path")
            val rawPosition = params.opt("position")
            // Only a JSON number counts as a position, truncated to a Long, so 12.9 becomes 12; a
            // string or a missing key gives null.
            val position = if (rawPosition is Number) rawPosition.toLong() else null
            bridge.callback(callbackId, bridge.success(audio.handleAction(action, desktopId, path, position)))
        } catch (e: Exception) {
            // Any other error, including a missing action key, produces the generic open-failed
            // message.
            if (e is CancellationException) throw e
            val message = bridge.activity.getString(R.string.editor_desktop_audio_player_open_failed)
            bridge.callback(callbackId, bridge.failed(message))
        }
    }
}
