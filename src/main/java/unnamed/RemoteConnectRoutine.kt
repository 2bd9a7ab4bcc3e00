/*
 * The bridge's connectRemoteDesktop work (kind 24): opens a remote desktop session on the device
 * the page was launched for and answers with the session, or with a failure.
 */
package unnamed

import ai.brironex.ui.editor.NativeBridge
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class RemoteConnectRoutine(
    private val bridge: NativeBridge,
    private val deviceId: String,
    private val callbackId: String,
    continuation: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        handleRemoteDesktopRequest()
    }

    /**
     * Opens a remote desktop session for the device id and answers on the callback id, with a
     * failure reply at the first check that does not pass.
     */
    private suspend fun handleRemoteDesktopRequest(): Any {
        val sessionId = deviceId
        val cb = callbackId
        val captured = bridge

        if (!captured.activity.isRemoteDesktopPage) {
            captured.callback(cb, captured.failed("invalid_remote_request"))
            return Unit
        }
        val launchDeviceId = captured.activity.intent.getStringExtra("desktop_device_id")
        // The requested id must equal the desktop_device_id extra of the launch intent.
        if (sessionId != (launchDeviceId ?: "")) {
            captured.callback(cb, captured.failed("invalid_remote_request"))
            return Unit
        }
        if (!captured.activity.remoteScriptsReady) {
            captured.callback(cb, captured.failed("remote_desktop_scripts_unavailable"))
            return Unit
        }

        try {
            val session = captured.desktopSessions.requestSession(sessionId)

            // Any failure after the session is opened, including the rethrow from
            // completeRemoteDesktop, is turned into a remoteDesktopFailure reply, and cancellation
            // is rethrown.
            completeRemoteDesktop(captured, cb, session)
        } catch (ex: Exception) {
            if (ex is CancellationException) {
                throw ex
            }
            captured.callback(cb, captured.remoteDesktopFailure(ex))
        }
        return Unit
    }

    /**
     * Finishes a remote desktop request after the session has been opened, and closes the session
     * again if the request cannot be completed.
     */
    private fun completeRemoteDesktop(captured: NativeBridge, cb: String, session: ConnectedSession) {
        // When the account has changed since launch, the session is closed if it is still in the
        // active map, and the reply is a 401 failure.
        if (captured.remoteAccount != SecureStorage.getWorkspaceId()) {
            val cache = captured.desktopSessions
            val entry = cache.sessions[session.id]
            if (entry != null) {
                cache.closeSession(session.id, entry)
            }
            captured.callback(cb, captured.failed("Account changed", 401))
            return
        }
        if (captured.activity.isEnterpriseRemoteDesktop) {
            try {
                captured.activity.updateRemoteViewerScripts(session.url)
                captured.enterpriseViewerId = session.id
            } catch (ex: Exception) {
                val cache = captured.desktopSessions
                val entry = cache.sessions[session.id]
                if (entry != null) {
                    cache.closeSession(session.id, entry)
                }
                // The session is closed before rethrowing so that a failed viewer launch does not
                // leave it open; the caller then reports the error.
                throw ex
            }
        }
        val data = mapOf(
            "id" to session.id, "deviceId" to session.requestId, "deviceName" to session.name,
            "url" to session.url, "expiresAt" to session.expiresAt
        )
        // On success the reply holds the session's id, deviceId, deviceName, url and expiresAt.
        captured.callback(cb, captured.success(data))
    }
}
