/*
 * The bridge's getRemoteDesktopDevices work (kind 29): the account's remote desktops as the
 * desktop sessions fetch them, or the remote desktop failure reply. Cancellation propagates
 * without a reply.
 */
package unnamed

import ai.brironex.ui.editor.NativeBridge
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class DeviceListRoutine(
    private val bridge: NativeBridge,
    private val callbackId: String,
    continuation: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            bridge.callback(callbackId, bridge.success(bridge.desktopSessions.fetchDevices()))
        } catch (ex: Exception) {
            if (ex is CancellationException) throw ex
            bridge.callback(callbackId, bridge.remoteDesktopFailure(ex))
        }
    }
}
